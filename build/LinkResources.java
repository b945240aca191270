// Build step, run by Maven in generate-sources with the JDK's single-file source launcher.
// Maven resolves the AARs but puts none on a class path: this unpacks each AAR's classes into
// target/classes (test-only AARs into target/test-classes), gathers their res/ folders and links
// them with the app's resources through Debian's aapt, which writes R (constant ids) for the app
// and each AAR package, and the resource APK that Robolectric loads.
// Arguments: project dir, build dir, framework-res.apk.

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * main runs straight through: it reads the two AAR lists, unpacks every AAR, then builds and runs
 * one aapt command. Any exception, or a nonzero aapt exit, ends main with an exception, so the
 * build step fails.
 */
public class LinkResources {
    /**
     * Takes the first package="..." value in the manifest's raw text. The manifest is searched as
     * a string, not parsed as XML.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<String> runtime = readList(target.resolve("aars-runtime.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));
        // An AAR listed for both runtime and test stays only in the runtime list, so it is
        // unpacked once, into classes.
        test.removeAll(runtime);

        Path unpacked = target.resolve("aars");
        List<String> resDirs = new ArrayList<>();
        // Keeps insertion order and drops duplicates, so each AAR package appears once in
        // --extra-packages, in runtime-list order.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : runtime) {
            unpack(Paths.get(aar), target.resolve("classes"), unpacked, resDirs, packages);
        }
        for (String aar : test) {
            // Null resRoot, resDirs and packages make unpack copy classes only, so test-only AARs
            // add no resources and no R classes.
            unpack(Paths.get(aar), target.resolve("test-classes"), null, null, null);
        }

        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        // -m writes R.java under package folders inside the -J directory. --auto-add-overlay lets
        // later -S folders add resources the first one lacks. aapt gives earlier -S folders
        // precedence, so the app's own res wins over any AAR's.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        // AAR folders follow in runtime-list order, so on a clash an earlier AAR wins over a later
        // one.
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // The option is left out when no AAR has symbols, rather than passed an empty list.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(Arrays.asList("-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // aapt's output goes straight to the build console, and waitFor blocks until aapt exits.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        int code = process.waitFor();
        if (code != 0) {
            throw new IllegalStateException("aapt failed with exit code " + code);
        }
    }

    /**
     * A missing file gives an empty list. The content is split on the platform path separator (':'
     * on Linux), and trim() drops the trailing newline. Empty pieces are skipped, so an empty file
     * also gives an empty list.
     */
    private static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (Files.exists(file)) {
            for (String path : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
                if (!path.isEmpty()) {
                    list.add(path);
                }
            }
        }
        return list;
    }

    /**
     * Copies the classes of classes.jar and libs/*.jar into classesDir; when resRoot is given,
     * also extracts res/ (rewriting the <id name=.../> tags that aapt v1 rejects) and records the
     * AAR's package when its R.txt is not empty.
     */
    private static void unpack(Path aar, Path classesDir, Path resRoot, List<String> resDirs,
                               Set<String> packages) throws IOException {
        // Names the per-AAR folder: lib-1.0.aar has its res unpacked to aars/lib-1.0/res.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path resDir = resRoot == null ? null : resRoot.resolve(name).resolve("res");
        boolean hasRes = false;
        String manifest = "";
        boolean hasSymbols = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (entryName.equals("classes.jar")
                        || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        copyClasses(in, classesDir);
                    }
                } else if (resDir != null && entryName.startsWith("res/")) {
                    // Drops the 4-character res/ prefix, so res/values/values.xml lands at
                    // resDir/values/values.xml.
                    Path out = resDir.resolve(entryName.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] bytes = zip.getInputStream(entry).readAllBytes();
                    // Only XML under res/values is rewritten: <id name="x"/> becomes <item
                    // type="id" name="x"/>, and </id> becomes </item>. Every other file is copied
                    // byte for byte.
                    if (entryName.startsWith("res/values") && entryName.endsWith(".xml")) {
                        String xml = new String(bytes, StandardCharsets.UTF_8)
                                .replaceAll("<id\\s+name=", "<item type=\"id\" name=")
                                .replace("</id>", "</item>");
                        bytes = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, bytes);
                    // The AAR counts as having resources only once a file is actually written.
                    hasRes = true;
                } else if (entryName.equals("AndroidManifest.xml")) {
                    // The manifest text stays empty when the AAR has no manifest, and then no
                    // package is recorded.
                    manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                } else if (entryName.equals("R.txt")) {
                    // A zero-length R.txt means the AAR declares no resource symbols, so no R
                    // class is asked for its package.
                    hasSymbols = entry.getSize() != 0;
                }
            }
        }
        // An AAR with no res/ files adds no -S folder.
        if (resDirs != null && hasRes) {
            resDirs.add(resDir.toString());
        }
        Matcher matcher = PACKAGE.matcher(manifest);
        if (packages != null && hasSymbols && matcher.find()) {
            packages.add(matcher.group(1));
        }
    }

    /**
     * Reads the nested jar as a stream, without a temporary file, and skips directories and every
     * META-INF/ entry. Files.copy reads only the current entry, since the ZipInputStream ends each
     * entry's data there. REPLACE_EXISTING lets a later jar overwrite a class at the same path.
     */
    private static void copyClasses(InputStream jar, Path classesDir) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            String entryName = entry.getName();
            if (entry.isDirectory() || entryName.startsWith("META-INF/")) {
                continue;
            }
            Path out = classesDir.resolve(entryName);
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
