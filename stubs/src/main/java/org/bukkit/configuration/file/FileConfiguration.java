// Stand-in for the server API: a configuration loaded from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's FileConfiguration is abstract and YamlConfiguration does the YAML; this stub does it
 * itself.
 */
public class FileConfiguration extends ConfigurationSection {

    public void load(File file) throws IOException {
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            Map<?, ?> map = new Yaml().load(in);
            if (map != null) read(map);
        }
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toMap(), out);
        }
    }
}
