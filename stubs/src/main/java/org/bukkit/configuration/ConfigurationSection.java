// Stand-in for the server API: a section of a configuration, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

public class ConfigurationSection {
    private static final String TYPE_KEY = "==";
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
    }

    // A null value removes the key.
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            if (value == null) return;
            values.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * The deep flag is ignored and only this section's own keys come back; Bukkit with true also
     * lists nested paths.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public Location getLocation(String path) {
        Object value = get(path);
        return value instanceof Location ? (Location) value : null;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) list.add(String.valueOf(item));
        }
        return list;
    }

    // From a YAML map: nested maps become sections, and a map with a "==" type key a Location.
    protected void read(Map<?, ?> map) {
        map.forEach((key, value) -> values.put(String.valueOf(key), value instanceof Map ? fromMap((Map<?, ?>) value) : value));
    }

    private static Object fromMap(Map<?, ?> map) {
        // Any map holding a "==" key becomes a Location, whatever type it names; Bukkit
        // deserializes to the class that value names.
        if (map.containsKey(TYPE_KEY)) return Location.deserialize(map);
        ConfigurationSection section = new ConfigurationSection();
        section.read(map);
        return section;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, toYamlValue(value)));
        return map;
    }

    private static Object toYamlValue(Object value) {
        if (value instanceof ConfigurationSection) return ((ConfigurationSection) value).toMap();
        if (!(value instanceof Location)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE_KEY, "org.bukkit.Location");
        map.putAll(((Location) value).serialize());
        return map;
    }
}
