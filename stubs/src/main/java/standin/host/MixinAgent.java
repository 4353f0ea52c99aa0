// Stand-in for NeoForge's mixin launch: a Java agent that applies the mixin configs named in neoforge.mods.toml.
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinAgent {
	private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\".*");

	public static void premain(String args, Instrumentation inst) throws Exception {
		System.setProperty("mixin.service", AgentMixinService.class.getName());
		MixinBootstrap.init();
		// The side is fixed to client, unlike a NeoForge launch, where it follows the distribution
		// being run.
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (URL u : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(u.openStream(), StandardCharsets.UTF_8))) {
				boolean in = false;
				for (String l; (l = r.readLine()) != null;) {
					l = l.strip();
					Matcher m = CONFIG.matcher(l);
					// Mixin configs come only from config lines inside [[mixins]] tables, matched
					// line by line rather than by a TOML parser.
					if (l.startsWith("[")) in = l.replace(" ", "").equals("[[mixins]]");
					else if (in && m.matches()) Mixins.addConfiguration(m.group(1));
				}
			}
		}
		AgentMixinService service = (AgentMixinService) MixinService.getService();
		service.phase.accept(MixinEnvironment.Phase.DEFAULT);
		IMixinTransformer transformer = service.transformer();
		inst.addTransformer(new ClassFileTransformer() {
			public byte[] transform(ClassLoader l, String name, Class<?> redefined, ProtectionDomain d, byte[] bytes) {
				if (l == null || l == ClassLoader.getPlatformClassLoader() || redefined != null || name == null || name.matches("(java|javax|jdk|sun|com/sun|org/spongepowered|org/objectweb/asm|standin/host)/.*")) return null;
				try {
					String n = name.replace('/', '.');
					return transformer.transformClassBytes(n, n, bytes);
				} catch (Throwable e) {
					// the JVM ignores exceptions thrown by a transformer, so a failed mixin stops the run here
					e.printStackTrace();
					System.exit(1);
					return null;
				}
			}
		});
	}
}
