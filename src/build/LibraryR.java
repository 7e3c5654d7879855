/*
 * Builds one R.java per library directory under AAR_DIR. It reads the app's symbol table into a
 * lookup keyed by resource type and name. For each library it takes the package from the manifest
 * and keeps only the library symbols the app also has, with the app's values. It writes them under
 * OUT_DIR as one nested class per resource type.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the R class of each unpacked AAR whose classes read their own R, as the Android build does:
 * the library's own symbols (its R.txt) with the values that aapt gave them in the app (the app's R.txt).
 * Usage: java LibraryR.java APP_R_TXT AAR_DIR OUT_DIR
 */
public class LibraryR {
    /**
     * Takes the first double-quoted package attribute; a manifest without one is skipped.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // Keyed by "type name", e.g. "string app_name", and holds the whole app line; a repeated
        // key keeps the last line read.
        Map<String, String> appValues = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // Each line needs the type class, resource type, name and value separated by single
            // spaces; the limit of four keeps an int[] value such as "{ 0x1, 0x2 }" whole in the
            // last part.
            String[] parts = line.split(" ", 4);
            appValues.put(parts[1] + " " + parts[2], line);
        }
        Path out = Path.of(args[2]);
        try (var aars = Files.list(Path.of(args[1]))) {
            // The cast lets for-each walk the stream, and try-with-resources closes the directory
            // listing.
            for (Path aar : (Iterable<Path>) aars::iterator) {
                Path symbols = aar.resolve("R.txt");
                Path manifest = aar.resolve("AndroidManifest.xml");
                // Plain files and directories without a non-empty R.txt and a manifest are
                // skipped.
                if (!Files.isRegularFile(symbols) || Files.size(symbols) == 0 || !Files.isRegularFile(manifest)) continue;
                Matcher m = PACKAGE.matcher(Files.readString(manifest));
                if (!m.find()) continue;
                String pkg = m.group(1);
                // TreeMap sorts the nested classes by type name, so the output order is stable.
                Map<String, List<String>> byType = new TreeMap<>();
                for (String line : Files.readAllLines(symbols)) {
                    String[] parts = line.split(" ", 4);
                    String app = appValues.get(parts[1] + " " + parts[2]);
                    if (app == null) continue;
                    String[] value = app.split(" ", 4);
                    // The declared type comes from the app line, not the library's; e.g. "int
                    // string app_name 0x7f0e001b" becomes "int app_name = 0x7f0e001b".
                    String field = value[0].equals("int[]")
                            ? "int[] " + value[2] + " = " + value[3]
                            : "int " + value[2] + " = " + value[3];
                    byType.computeIfAbsent(value[1], t -> new ArrayList<>()).add(field);
                }
                StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
                byType.forEach((type, fields) -> {
                    java.append("    public static final class ").append(type).append(" {\n");
                    fields.forEach(f -> java.append("        public static final ").append(f).append(";\n"));
                    java.append("    }\n");
                });
                // E.g. package com.example.lib goes to OUT_DIR/com/example/lib/R.java; a later
                // library with the same package overwrites it.
                Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
                Files.createDirectories(file.getParent());
                Files.writeString(file, java.append("}\n"));
            }
        }
    }
}
