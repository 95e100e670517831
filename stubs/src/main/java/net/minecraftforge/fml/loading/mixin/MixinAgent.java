package net.minecraftforge.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Forge's part in applying mixins: a Java agent that starts the Mixin library, hands it the mixin
 * config named by the agent argument and passes every class the application loads through Mixin's transformer.
 * The game runs as a client with its integrated server, so client mixins apply too. A class that fails to
 * transform stops the JVM, since the JVM would otherwise load it unmixed.
 */
public final class MixinAgent {
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);

    private MixinAgent() {
    }

    public static void premain(String config, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = StandinMixinService.transformerFactory().createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || TRANSFORMING.get()) {
                    return null;
                }
                String name = className.replace('/', '.');
                TRANSFORMING.set(true);
                try {
                    byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable t) {
                    System.err.println("Mixin could not transform " + name + "; stopping, as the class would load unmixed");
                    t.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });
    }
}
