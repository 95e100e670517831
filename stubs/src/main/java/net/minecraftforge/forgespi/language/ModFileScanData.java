package net.minecraftforge.forgespi.language;

import java.util.LinkedHashSet;
import java.util.Set;

import org.objectweb.asm.Type;

/**
 * Stand-in for Forge's ModFileScanData: the classes found in a mod file.
 */
public class ModFileScanData {
    /** One class of the mod file. */
    public record ClassData(Type clazz) {
    }

    private final Set<ClassData> classes = new LinkedHashSet<>();

    public Set<ClassData> getClasses() {
        return classes;
    }
}
