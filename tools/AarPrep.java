/*
 * Prepares Android library archives for a build without the Android SDK: their jars go into one
 * classes tree and, with --out, their resources are rewritten for aapt v1 and compiled with the
 * app's. main fills the shared option map, then hashes all inputs and stops early when the hash
 * and every output listed by the last run still match; otherwise it deletes those outputs and
 * redoes everything. The framework table and maxSdk are loaded before any AAR is opened, since the
 * res copy filter and every later fix read them. Every written path is collected and stored last,
 * together with the hash.
 */
import java.io.*;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build helper for an Android app built by Maven without the Android SDK (see shared/BUILD-NOTES.md, sections 4-6).
 * JDK only; run as a single-file program by exec-maven-plugin:
 *
 *   java AarPrep.java --aars DIR --classes DIR
 *        [--out DIR --manifest FILE --app-res DIR --assets DIR --framework APK --gen DIR --apk FILE --test-config FILE]
 *
 * 1. Unzips classes.jar and libs/*.jar of every *.aar in --aars into --classes.
 * 2. With --out (resource mode): copies each AAR's res/ to OUT/(aar file name)/, sanitized for Debian's aapt v1
 *    (which only knows the framework of --framework, API 29), runs `aapt package` (app res first, then the AAR
 *    res dirs; final ids; an R class for every AAR package) and writes Robolectric's test_config.properties.
 * Up to date check: a hash of all inputs is kept in AARS/.aarprep.stamp and the files written in AARS/.aarprep.files;
 * when nothing changed and all those files exist, nothing is done. Otherwise the files of the last run are deleted first.
 */
public class AarPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Finds a trailing API-level qualifier in a res dir name: "drawable-night-v31" yields 31,
     * while "values-v21-land" gives no match because the level is not last.
     */
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
    static final Pattern FRAMEWORK_REF = Pattern.compile("^[@?]\\+?android:(?:(\\w+)/)?([\\w.]+)$");

    static final Map<String, String> opt = new HashMap<>();
    static final Map<String, Set<String>> framework = new HashMap<>(); // type -> public framework resource names
    /**
     * Macro name to its trimmed text, gathered from all libraries before any value is rewritten; a
     * later definition of the same name replaces an earlier one.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * The TreeMap sorts the fix descriptions, so the summary printed by sanitize lists them in a
     * stable order.
     */
    static final Map<String, Integer> fixes = new TreeMap<>();
    static final Set<String> warnings = new TreeSet<>();
    static final Set<String> localAttrs = new HashSet<>(); // unknown framework attrs turned into local ones
    /**
     * Given to a renamed attr that declares no format: a styleable attr without a format only
     * refers to one defined elsewhere, so the local attr needs a format to become a definition.
     */
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";
    static int maxSdk;

    /**
     * pkg is the package attribute of the AAR's manifest (null with no manifest), hasR whether its
     * R.txt is non-empty, res the copied res dir or null when no res file was copied.
     */
    record Aar(String pkg, boolean hasR, Path res) {}

    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        if (args.length % 2 != 0) throw new IllegalArgumentException("arguments come in pairs: --name value");
        // Each "--name value" pair is stored under name; when a name is given twice, the later
        // value wins.
        for (int i = 0; i < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path aarDir = path("aars"), classes = path("classes");
        boolean resMode = opt.containsKey("out");
        List<Path> aarFiles;
        Files.createDirectories(aarDir);
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so the hash and the explode order are the same on every run; this order also
            // decides which AAR's res dir comes first on the aapt command line.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Path stampFile = aarDir.resolve(".aarprep.stamp"), listFile = aarDir.resolve(".aarprep.files");
        String stamp = stamp(args, aarFiles, resMode);
        // Skips only when the hash matches and every output listed by the last run still exists,
        // so deleting any single output, such as one R.java, forces a full rerun.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(listFile)
                && Files.readAllLines(listFile).stream().allMatch(f -> Files.exists(Path.of(f)))) {
            System.out.println("AarPrep: " + aarDir + " up to date, nothing to do");
            return;
        }
        // The stamp goes first and is written again only at the very end, so a run that fails
        // part-way leaves no stamp and the next run starts over.
        Files.deleteIfExists(stampFile);
        // Removes what the last run wrote, so class files of a removed or changed AAR don't linger
        // in the classes tree.
        if (Files.exists(listFile)) for (String f : Files.readAllLines(listFile)) Files.deleteIfExists(Path.of(f));

        Set<Path> written = new LinkedHashSet<>();
        List<Aar> aars = new ArrayList<>();
        if (resMode) {
            // The out tree is wiped rather than tracked, because copied res files are never added
            // to written.
            deleteTree(path("out"));
            loadFramework(opt.get("framework"));
        }
        for (Path f : aarFiles) aars.add(explode(f, classes, written, resMode));
        System.out.printf("AarPrep: %d AARs from %s, %d files into %s%n", aars.size(), aarDir, written.size(), classes);
        if (resMode) {
            // Runs only after every AAR is exploded, because a value in one library may use a
            // macro defined in another.
            sanitize(aars);
            written.addAll(runAapt(aars));
            written.add(writeTestConfig());
        }
        Files.write(listFile, written.stream().map(Path::toString).collect(Collectors.toList()));
        Files.writeString(stampFile, stamp);
        System.out.printf("AarPrep: done in %.1f s%n", (System.nanoTime() - t0) / 1e9);
    }

    /**
     * Absolute and normalized, so safeResolve's startsWith check compares like with like and the
     * paths in the list file match across runs; a missing option throws at its first use.
     */
    static Path path(String name) {
        String v = opt.get(name);
        if (v == null) throw new IllegalArgumentException("missing --" + name);
        return Path.of(v).toAbsolutePath().normalize();
    }

    // ---------------------------------------------------------------- up-to-date check

    /** Hash of everything the outputs depend on: arguments, this program, AAR names+sizes, app manifest/res/assets. */
    static String stamp(String[] args, List<Path> aarFiles, boolean resMode) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The NUL separator keeps ("--a", "bc") and ("--ab", "c") from hashing alike.
        for (String a : args) md.update((a + "\0").getBytes(StandardCharsets.UTF_8));
        // Hashes the file this class was loaded from, so editing the program invalidates the
        // stamp.
        URI self = AarPrep.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        md.update(Files.readAllBytes(Path.of(self)));
        List<Path> inputs = new ArrayList<>(aarFiles);
        if (resMode) {
            inputs.add(path("manifest"));
            inputs.add(path("framework"));
            // Both options are required, but a dir that doesn't exist is left out of the hash,
            // just as runAapt leaves it off the command.
            for (String dir : List.of("app-res", "assets")) {
                if (!Files.isDirectory(path(dir))) continue;
                try (Stream<Path> s = Files.walk(path(dir))) {
                    s.sorted().forEach(inputs::add);
                }
            }
        }
        for (Path p : inputs) {
            // AAR files are copied afresh by every build: name and size only; app inputs: also the mtime
            String line = p.getFileName() + " " + Files.size(p)
                    + (p.toString().endsWith(".aar") ? "" : " " + p + " " + Files.getLastModifiedTime(p).toMillis());
            // Each input adds one line such as "core.aar 81234", so a resized AAR or a touched app
            // file changes the hash.
            md.update((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    // ---------------------------------------------------------------- exploding AARs

    static Aar explode(Path aarFile, Path classes, Set<Path> written, boolean resMode) throws Exception {
        // "core-1.2.aar" gives "core-1.2", the dir under --out that receives its res files.
        String name = aarFile.getFileName().toString().replaceFirst("\\.aar$", "");
        String pkg = null;
        boolean hasR = false, hasRes = false;
        Path resOut = resMode ? path("out").resolve(name) : null;
        try (ZipFile zip = new ZipFile(aarFile.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
                    unzipJar(zip.getInputStream(e), classes, written);
                } else if (n.equals("AndroidManifest.xml")) {
                    pkg = parse(zip.getInputStream(e)).getDocumentElement().getAttribute("package");
                } else if (n.equals("R.txt")) {
                    // An empty R.txt declares no resources, so no R class is asked for that
                    // package.
                    hasR = e.getSize() > 0;
                } else if (resMode && n.startsWith("res/")) {
                    String dir = n.split("/")[1];
                    Matcher m = API_QUALIFIER.matcher(dir);
                    // With maxSdk 29, a file under drawable-v31 is skipped and counted as "dropped
                    // file in -v30+ dir"; unqualified dirs and -v29 or lower are copied.
                    if (m.find() && Integer.parseInt(m.group(1)) > maxSdk) {
                        count("dropped file in -v" + (maxSdk + 1) + "+ dir");
                        continue;
                    }
                    // Strips the "res/" prefix, so "res/layout/a.xml" lands at
                    // OUT/name/layout/a.xml; these copies are not added to written.
                    copy(zip.getInputStream(e), safeResolve(resOut, n.substring(4)));
                    hasRes = true;
                }
            }
        }
        // res stays null when no res entry was copied, so sanitize and runAapt skip this AAR.
        return new Aar(pkg, hasR, hasRes ? resOut : null);
    }

    static void unzipJar(InputStream in, Path dest, Set<Path> written) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Each jar's own manifest, module descriptors and signature files are skipped;
            // everything else from all jars goes into one shared tree.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path target = safeResolve(dest, n);
            copy(zin, target);
            written.add(target);
        }
    }

    static Path safeResolve(Path dir, String entry) {
        // With dir /c, the entry "a/../../x" normalizes to /x, which is not under /c, so the entry
        // is rejected instead of written outside the target.
        Path p = dir.resolve(entry).normalize();
        if (!p.startsWith(dir)) throw new IllegalStateException("zip entry outside target: " + entry);
        return p;
    }

    static void copy(InputStream in, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        // A path that already exists, such as one class present in two jars, is overwritten, so
        // the jar unpacked last wins.
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- sanitizing AAR res for aapt v1

    /** Public framework resources known to aapt's framework-res.apk, and its API level. */
    static void loadFramework(String apk) throws Exception {
        Pattern spec = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/([^:]+): flags=0x(\\w+)");
        for (String line : exec(List.of("aapt", "dump", "resources", apk)).split("\n")) {
            Matcher m = spec.matcher(line);
            // Only entries whose flags have the 0x40000000 bit set are kept, filed by type, e.g.
            // name textColor in the attr set.
            if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0)
                framework.computeIfAbsent(m.group(1), k -> new HashSet<>()).add(m.group(2));
        }
        Matcher sdk = Pattern.compile("sdkVersion:'(\\d+)'").matcher(exec(List.of("aapt", "dump", "badging", apk)));
        if (framework.isEmpty() || !sdk.find()) throw new IllegalStateException("cannot read framework " + apk);
        maxSdk = Integer.parseInt(sdk.group(1));
    }

    static boolean knownAttr(String name) {
        return framework.get("attr").contains(name);
    }

    static void sanitize(List<Aar> aars) throws Exception {
        // Insertion order is AAR order, then sorted paths, so rewrites, counts and warnings come
        // out the same on every run.
        Map<Path, Document> docs = new LinkedHashMap<>();
        for (Aar aar : aars) {
            if (aar.res() == null) continue;
            try (Stream<Path> s = Files.walk(aar.res())) {
                for (Path p : s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList())) {
                    String dir = p.getParent().getFileName().toString();
                    // Files under raw* dirs are packed as they are, so they are neither parsed nor
                    // rewritten.
                    if (!dir.startsWith("raw")) docs.put(p, parse(Files.newInputStream(p)));
                }
            }
        }
        // <macro> (aapt2 only): collect from all libraries first, since any library may use another one's macro
        for (Document d : docs.values())
            for (Element m : children(d.getDocumentElement(), "macro")) macros.put(m.getAttribute("name"), m.getTextContent().trim());
        // A values* dir (values, values-v21, values-night) takes the values rules; every other XML
        // file takes the element rules.
        for (Map.Entry<Path, Document> e : docs.entrySet()) {
            boolean values = e.getKey().getParent().getFileName().toString().startsWith("values");
            // Only a changed document is written back, over its copy in the out tree; the AAR
            // itself is never touched.
            if (values ? fixValues(e.getValue()) : fixXml(e.getValue().getDocumentElement())) write(e.getValue(), e.getKey());
        }
        System.out.println("AarPrep: aapt v1 fixes: " + fixes);
        warnings.forEach(w -> System.out.println("AarPrep: WARNING " + w));
    }

    /** values*.xml: returns whether the document changed. */
    static boolean fixValues(Document doc) {
        boolean changed = false;
        // children returns a copy, so removing or renaming el inside the loop doesn't break the
        // walk.
        for (Element el : children(doc.getDocumentElement(), null)) {
            if (el.getTagName().equals("macro")) {
                // Its text was already collected into macros by sanitize, so references to it are
                // still inlined.
                el.getParentNode().removeChild(el);
                count("<macro> removed");
                changed = true;
                continue;
            }
            switch (el.getTagName()) {
                case "id" -> { toItem(el, "id", null); count("<id> -> <item type=id>"); changed = true; }
                case "dimen" -> {
                    // e.g. <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
                    // format="fraction">50%</item>; a plain "8dp" dimen stays as it is.
                    if (el.getTextContent().trim().endsWith("%")) {
                        toItem(el, "dimen", "fraction");
                        count("fraction <dimen> -> <item format=fraction>");
                        changed = true;
                    }
                }
                case "declare-styleable" -> {
                    for (Element attr : children(el, "attr")) {
                        String name = attr.getAttribute("name");
                        if (!name.startsWith("android:")) continue;
                        if (!knownAttr(name.substring(8))) {
                            // keep the styleable field (library code links against it) as a local attr; never set
                            attr.setAttribute("name", "android_" + name.substring(8));
                            // localAttrs holds the original android: name, so only the first
                            // styleable listing that attr can receive ANY_FORMAT, and only when it
                            // declares no format itself.
                            if (localAttrs.add(name) && !attr.hasAttribute("format")) attr.setAttribute("format", ANY_FORMAT);
                            count("unknown framework attr in styleable renamed to android_*");
                            changed = true;
                        } else if (attr.hasAttribute("format") || attr.hasChildNodes()) {
                            attr.removeAttribute("format");
                            while (attr.hasChildNodes()) attr.removeChild(attr.getFirstChild());
                            count("framework attr in styleable: format removed");
                            changed = true;
                        }
                    }
                }
                case "style" -> {
                    for (Element item : children(el, "item")) {
                        String name = item.getAttribute("name");
                        // Items naming an android: attr the framework lacks are removed; iterating
                        // over the copy from children lets removeChild run inside the loop.
                        if (name.startsWith("android:") && !knownAttr(name.substring(8))) {
                            el.removeChild(item);
                            count("style item on unknown framework attr removed");
                            changed = true;
                        }
                    }
                }
                default -> { }
            }
            // Runs on every element except removed macros, after the tag fixes, so references
            // inside renamed items, styles and styleables are rewritten too.
            changed |= fixValueNodes(el);
        }
        return changed;
    }

    static void toItem(Element el, String type, String format) {
        Element item = (Element) el.getOwnerDocument().renameNode(el, null, "item");
        item.setAttribute("type", type);
        if (format != null) item.setAttribute("format", format);
    }

    /** Text and attribute values inside a values element: inline macros, check framework references. */
    static boolean fixValueNodes(Node node) {
        boolean changed = false;
        if (node.getNodeType() == Node.TEXT_NODE) {
            // Matches on the trimmed text; a replacement is stored without the surrounding
            // whitespace, otherwise the node keeps its text unchanged.
            String v = fixReference(node.getNodeValue().trim(), false);
            if (v != null) { node.setNodeValue(v); changed = true; }
        }
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            // The name attribute is the resource's own name, e.g. "android:textColor" on a style
            // item, not a value.
            if (a.getNodeName().equals("name")) continue;
            String v = fixReference(a.getNodeValue(), false);
            if (v != null) { a.setNodeValue(v); changed = true; }
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) changed |= fixValueNodes(c);
        return changed;
    }

    /** Non-values XML (layouts, drawables, colors, ...): returns whether the element's subtree changed. */
    static boolean fixXml(Element el) {
        boolean changed = false;
        NamedNodeMap attrs = el.getAttributes();
        // Goes backwards because removing an attribute shifts the later ones in the live map; the
        // ones still to visit keep their index.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // An android: attribute the framework lacks is dropped; attributes in any other
            // namespace are never removed here.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !knownAttr(a.getLocalName())) {
                el.removeAttributeNode(a);
                count("unknown android: attribute removed");
                changed = true;
                continue;
            }
            String v = fixReference(a.getValue(), true);
            if (v != null) { a.setValue(v); changed = true; }
        }
        for (Element c : children(el, null)) changed |= fixXml(c);
        return changed;
    }

    /** Returns the replacement for a resource value, or null when it stays as it is. */
    static String fixReference(String v, boolean xmlFile) {
        // With a = "@macro/b" and b = "8dp", "@macro/a" follows a to b and returns "8dp"; a chain
        // of more than ten hops throws as a cycle.
        if (v.startsWith("@macro/")) {
            String m = v.substring(7);
            for (int depth = 0; m != null && depth < 10; depth++) {
                String value = macros.get(m);
                if (value == null || !value.startsWith("@macro/")) {
                    // An undefined macro returns null, so the "@macro/" text stays in the file and
                    // only a warning is printed.
                    if (value == null) warnings.add("undefined macro " + v);
                    else count("@macro/ reference inlined");
                    return value;
                }
                m = value.substring(7);
            }
            throw new IllegalStateException("macro cycle at " + v);
        }
        // Only in XML files: "@id/title" becomes "@+id/title", so the id is created even when no
        // values file declares it.
        if (xmlFile && v.startsWith("@id/")) {
            count("@id/ -> @+id/ in XML file");
            return "@+" + v.substring(1);
        }
        Matcher m = FRAMEWORK_REF.matcher(v);
        if (m.matches()) {
            String type = m.group(1) == null ? "attr" : m.group(1);
            // Only a warning, the value stays; "@+android:" references are never reported, as they
            // create ids rather than refer to them.
            if (!framework.getOrDefault(type, Set.of()).contains(m.group(2)) && !v.startsWith("@+"))
                warnings.add("reference to unknown framework resource " + v);
        }
        return null;
    }

    // ---------------------------------------------------------------- aapt and Robolectric's test config

    static List<Path> runAapt(List<Aar> aars) throws Exception {
        Path gen = path("gen"), apk = path("apk"), manifest = path("manifest");
        // Wiped so R.java files of packages that are gone don't remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // -m puts each R.java under its package dir in gen, -f overwrites the apk, and
        // --auto-add-overlay lets resources found only in a later -S dir be added.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", opt.get("framework"), "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(path("assets"))) cmd.addAll(List.of("-A", path("assets").toString()));
        if (Files.isDirectory(path("app-res"))) cmd.addAll(List.of("-S", path("app-res").toString())); // first wins
        // AAR res dirs follow in sorted file order, so when two libraries define the same
        // resource, the one whose file name sorts first wins.
        for (Aar aar : aars) if (aar.res() != null) cmd.addAll(List.of("-S", aar.res().toString()));
        String appPkg = parse(Files.newInputStream(manifest)).getDocumentElement().getAttribute("package");
        // Packages of AARs with a non-empty R.txt, minus the app's own and duplicates, joined with
        // ':', e.g. "a.b:c.d"; each gets its own R.java.
        String extra = aars.stream().filter(Aar::hasR).map(Aar::pkg).filter(p -> !p.equals(appPkg))
                .distinct().collect(Collectors.joining(":"));
        if (!extra.isEmpty()) cmd.addAll(List.of("--extra-packages", extra));
        // Saved next to the apk so a failing command can be read and rerun by hand; the failure
        // message points there.
        Files.writeString(apk.resolveSibling("aapt-command.txt"), String.join(" ", cmd) + "\n");
        long t0 = System.nanoTime();
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed (exit " + p.exitValue() + "); command in "
                + apk.resolveSibling("aapt-command.txt"));
        List<Path> out;
        try (Stream<Path> s = Files.walk(gen)) {
            out = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        System.out.printf("AarPrep: aapt wrote %s and %d R.java files (%d extra packages) in %.1f s%n",
                apk.getFileName(), out.size(), extra.isEmpty() ? 0 : extra.split(":").length, (System.nanoTime() - t0) / 1e9);
        // The apk is added after the count is printed, so the printed number counts gen files
        // only.
        out.add(apk);
        return out;
    }

    static Path writeTestConfig() throws IOException {
        Path file = path("test-config");
        Properties p = new Properties();
        // These two keys tell Robolectric which manifest and which compiled resource apk to load.
        p.setProperty("android_merged_manifest", path("manifest").toString());
        p.setProperty("android_resource_apk", path("apk").toString());
        Files.createDirectories(file.getParent());
        try (Writer w = Files.newBufferedWriter(file)) {
            p.store(w, "Robolectric test config, written by tools/AarPrep.java");
        }
        return file;
    }

    // ---------------------------------------------------------------- small helpers

    static Document parse(InputStream in) throws Exception {
        // Closes the stream it is given, so callers hand it over; namespace awareness is what lets
        // fixXml use getNamespaceURI and getLocalName.
        try (in) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(in);
        }
    }

    static void write(Document doc, Path file) throws Exception {
        try (OutputStream out = Files.newOutputStream(file)) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    /** Child elements of el, all or with the given tag name (a copy: safe to remove from el meanwhile). */
    static List<Element> children(Element el, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element e && (tag == null || e.getTagName().equals(tag))) list.add(e);
        return list;
    }

    static void count(String fix) {
        // Adds one per call: three removed macros show as "<macro> removed=3" in the summary.
        fixes.merge(fix, 1, Integer::sum);
    }

    static String exec(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so one read drains both
        // and the child can't stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(cmd + " failed: " + out);
        return out;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, since "/o/a/b" sorts after "/o/a",
            // and Files.delete needs a dir to be empty.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
