/*
 * Writes the values/public.xml file that fixes each resource's number. main first reads R.java
 * through readR into a map from type to field name to number. It then walks every file under res
 * and collects the names each one defines, by type. A values file gives the name attributes of its
 * value tags, a file in any other folder gives its own name, and an @+id reference in any file
 * adds an id. The output lists id items for referenced ids that no values file declares, then one
 * public entry for each collected name that R.java numbers.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes src/main/res/values/public.xml, pinning each resource that res/ defines to
 * its number in the first commit's R.java, so that aapt's table and R.java agree.
 * Run: java build/PinResources.java PROJECT_DIR
 */
public class PinResources {
    /**
     * Matches a nested class header in R.java; group 1 is the type name that readR keys its inner
     * maps by.
     */
    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{");
    /**
     * Only decimal values match, so a constant written in hex is not counted.
     */
    static final Pattern R_INT = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
    /**
     * Group 1 is the tag, group 2 the rest of the opening tag. Because string-array comes first in
     * the alternation, string-array is not taken as string followed by a word boundary.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer|item)\\b([^>]*)>");
    /**
     * The word boundary stops a match inside a longer attribute name ending in name; group 1 keeps
     * any dots.
     */
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern ITEM_TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
    /**
     * Takes only word characters, so a dotted id name ends at its first dot.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        // args[0] is the project folder; without it this throws before anything is written.
        Path base = Path.of(args[0]);
        Path res = base.resolve("src/main/res");
        Map<String, Map<String, Long>> numbers = readR(base.resolve(
                "src/main/java/com/lantaria/homeshare/box/R.java"));
        // type -> (R name -> name as res/ writes it)
        Map<String, Map<String, String>> defined = new TreeMap<>();
        // ids that only a layout or menu names with @+id: aapt checks public.xml before it reads
        // those files, so they are declared here too
        Map<String, String> newIds = new TreeMap<>();
        // R names of ids that a values file declares, which the id items below leave out.
        Map<String, String> valueIds = new TreeMap<>();
        Path pub = res.resolve("values/public.xml");
        try (Stream<Path> files = Files.walk(res)) {
            // The cast to Iterable lets the loop body throw IOException from readString, which a
            // forEach lambda could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Its own id items would otherwise be read back as id definitions.
                if (f.equals(pub)) continue;
                // Drops qualifiers: values-en gives values, drawable-hdpi gives drawable.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                // Non-XML files give empty text, so they add nothing to the @+id scan below.
                String text = file.endsWith(".xml") ? Files.readString(f) : "";
                if (dir.equals("values")) {
                    Matcher m = VALUE.matcher(text);
                    while (m.find()) {
                        Matcher n = NAME.matcher(m.group(2));
                        if (!n.find()) continue;
                        String type = m.group(1);
                        // Both string-array and integer-array are numbered in R's array class.
                        if (type.endsWith("array")) type = "array";
                        // An item names its type in a type attribute; an item without one, as
                        // inside a style, is skipped.
                        if (type.equals("item")) {
                            Matcher t = ITEM_TYPE.matcher(m.group(2));
                            if (!t.find()) continue;
                            type = t.group(1);
                        }
                        // An attr tag with no format text among its attributes is not counted.
                        if (type.equals("attr") && !m.group(2).contains("format")) continue;
                        add(defined, type, n.group(1));
                        // Kept so the id items written below can leave out ids that values already
                        // define.
                        if (type.equals("id")) valueIds.put(n.group(1).replace('.', '_'), n.group(1));
                    }
                } else {
                    // One resource per file, named by the text before the first dot: icon.9.png
                    // gives icon. Files in animator are filed under anim.
                    add(defined, dir.equals("animator") ? "anim" : dir, file.split("\\.")[0]);
                }
                // Runs on every XML file, values included, since any of them may create an id with
                // @+id.
                Matcher id = NEW_ID.matcher(text);
                while (id.find()) {
                    add(defined, "id", id.group(1));
                    newIds.put(id.group(1), id.group(1));
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // With no id class in R.java, no id item is written.
        Map<String, Long> rIds = numbers.getOrDefault("id", Map.of());
        // TreeMap order makes the output sorted and the same from run to run; id items come before
        // all public entries.
        newIds.forEach((rName, name) -> {
            if (rIds.containsKey(rName) && !valueIds.containsKey(rName)) {
                out.append(String.format("    <item type=\"id\" name=\"%s\"/>\n", name));
            }
        });
        defined.forEach((type, names) -> names.forEach((rName, name) -> {
            // A name that res defines but R.java lacks has no number and is left out.
            Long number = numbers.getOrDefault(type, Map.of()).get(rName);
            if (number != null) {
                // %08x pads to eight hex digits: 2131034112 is written as 0x7f050000.
                out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
                        type, name, number));
            }
        }));
        // Files.writeString writes UTF-8, matching the declared encoding, and replaces the whole
        // file.
        Files.writeString(pub, out.append("</resources>\n").toString());
    }

    static void add(Map<String, Map<String, String>> defined, String type, String name) {
        // Dots become underscores to match R field names. A style Theme.Dark is keyed Theme_Dark
        // but keeps its dotted name for the output. A name defined in several qualifier folders
        // overwrites one entry.
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name.replace('.', '_'), name);
    }

    static Map<String, Map<String, Long>> readR(Path r) throws IOException {
        // Outer keys are R's inner class names; inner maps go from field name to value.
        Map<String, Map<String, Long>> numbers = new LinkedHashMap<>();
        Map<String, Long> current = null;
        for (String line : Files.readAllLines(r)) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) {
                // A repeated header resumes the same map, so its constants merge.
                current = numbers.computeIfAbsent(c.group(1), k -> new LinkedHashMap<>());
                continue;
            }
            Matcher i = R_INT.matcher(line);
            // Constants before any header are ignored. Closing braces are not tracked, so each
            // constant goes under the last header seen.
            if (i.find() && current != null) current.put(i.group(1), Long.parseLong(i.group(2)));
        }
        return numbers;
    }
}
