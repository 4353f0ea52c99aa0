// Stand-in for FML's IConfigSpec: marker for a config specification that a ModConfig loads.
package net.neoforged.fml.config;

public interface IConfigSpec {}
