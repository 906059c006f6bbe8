import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build helper run by Maven (exec-maven-plugin, `java tools/AndroidPrep.java ...`, JDK 11+ single-file source).
 * 1. unpacks every AAR that maven-dependency-plugin:copy-dependencies put in target/aar-files/{main,test}
 *    into target/aar/{main,test}/NAME/ (one folder per AAR, so their res/ trees stay apart);
 * 2. copies the classes of each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
 *    or target/test-classes (test AARs), so javac and surefire see them;
 * 3. fixes the AARs' res/values so Debian's aapt 1 accepts them together (see fixResources);
 * 4. runs aapt (R.java for the app + one per AAR package, and the resource apk for Robolectric),
 *    skipped when its outputs are newer than every input;
 * 5. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 * Arguments are key=value pairs, see main().
 */
public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (String s : a) { int i = s.indexOf('='); o.put(s.substring(0, i), s.substring(i + 1)); }
    Path target = Paths.get(o.get("target"));
    Path manifest = Paths.get(o.get("manifest"));
    Path res = Paths.get(o.get("res"));
    Path assets = Paths.get(o.get("assets"));
    String pkg = o.get("package");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path resApk = target.resolve("app-resources.ap_");
    Path rDir = target.resolve("generated-sources/r");

    if (!Files.isDirectory(assets)) { assets = target.resolve("no-assets"); Files.createDirectories(assets); }
    // other options than last time (e.g. another AAR order): unpack afresh, fix-ups depend on the order
    boolean argsChanged = !String.join(" ", a).equals(readOr(target.resolve("aapt.args"), ""));
    if (argsChanged) deleteTree(target.resolve("aar"));

    List<Path> resDirs = new ArrayList<>();
    LinkedHashSet<String> pkgs = new LinkedHashSet<>();
    List<Path> mainAars = new ArrayList<>(list(target.resolve("aar-files/main"), ".aar"));
    List<String> first = Arrays.asList(o.getOrDefault("first", "").split(","));
    mainAars.sort(Comparator.comparingInt((Path f) -> {
      String n = f.getFileName().toString();
      for (int i = 0; i < first.size(); i++) if (!first.get(i).isEmpty() && n.startsWith(first.get(i))) return i;
      return first.size();
    }).thenComparing(f -> f.getFileName().toString()));
    for (Path aar : mainAars) {
      Path dir = unpackAar(aar, target.resolve("aar/main"), classes);
      Path r = dir.resolve("res");
      if (Files.isDirectory(r) && list(r, "").size() > 0) resDirs.add(r);
      Path m = dir.resolve("AndroidManifest.xml");
      if (Files.exists(m)) pkgs.add(manifestPackage(m));
    }
    for (Path aar : list(target.resolve("aar-files/test"), ".aar")) {
      unpackAar(aar, target.resolve("aar/test"), testClasses);
    }
    for (String e : o.getOrDefault("extraPackages", "").split(":")) if (!e.isEmpty()) pkgs.add(e);
    pkgs.remove(pkg);

    // up to date? (R.java and the resource apk newer than manifest, res/, assets/, the AARs and this file)
    long newestInput = Math.max(newest(manifest), Math.max(newest(res), Math.max(newest(assets),
        Math.max(newest(target.resolve("aar-files")), newest(Paths.get(o.getOrDefault("self", "tools/AndroidPrep.java")))))));
    boolean upToDate = !argsChanged && Files.exists(resApk) && Files.isDirectory(rDir) && newest(resApk) > newestInput;
    if (upToDate) {
      System.out.println("[AndroidPrep] R.java and resource apk up to date");
    } else {
    Files.deleteIfExists(resApk);
    // aapt 1 (Debian, Android 10) vs. AARs made for aapt2 / newer SDKs: see fixResources()
    if (!resDirs.isEmpty()) fixResources(res, resDirs, frameworkAttrs(o.getOrDefault("aapt", "aapt"), o.get("framework")));

    Files.createDirectories(rDir);
    List<String> cmd = new ArrayList<>(List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "-M", manifest.toString(), "-I", o.get("framework"),
        "-S", res.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    cmd.addAll(List.of("-A", assets.toString(), "-J", rDir.toString(), "-F", resApk.toString()));
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    String extra = o.getOrDefault("aaptExtra", "").trim();
    if (!extra.isEmpty()) cmd.addAll(Arrays.asList(extra.split("\\s+")));
    if (Boolean.parseBoolean(o.getOrDefault("verbose", "false"))) System.out.println(String.join(" ", cmd));
    long t0 = System.currentTimeMillis();
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + ": " + String.join(" ", cmd));
    System.out.println("[AndroidPrep] aapt: " + resDirs.size() + " AAR res dirs, " + pkgs.size()
        + " extra R packages, " + (System.currentTimeMillis() - t0) + " ms");
    Files.writeString(target.resolve("aapt.args"), String.join(" ", a));
    }

    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
    props.setProperty("android_merged_resources", res.toAbsolutePath().toString());
    props.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
    props.setProperty("android_resource_apk", resApk.toAbsolutePath().toString());
    props.setProperty("android_custom_package", pkg);
    try (OutputStream out = Files.newOutputStream(cfg)) { props.store(out, "generated by tools/AndroidPrep.java"); }
  }

  /** Names of the attrs in framework-res.apk (API 29 on Debian), from `aapt dump resources`. */
  static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Set<String> attrs = new HashSet<>();
    var m = java.util.regex.Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) { var mm = m.matcher(l); if (mm.find()) attrs.add(mm.group(1)); }
    }
    p.waitFor();
    if (attrs.size() < 1000) throw new IllegalStateException("could not read attrs of " + framework);
    return attrs;
  }

  /**
   * Rewrites the unpacked AARs' res/values*.xml in place so Debian's aapt 1 accepts them together:
   * - {@code <id name="x"/>} (aapt2 shorthand) becomes {@code <item type="id" name="x"/>};
   * - an attr already defined (with a format) by the app or by an AAR earlier in the -S order is not defined again
   *   (a top-level {@code <attr>} is dropped, one inside a declare-styleable loses its format/enum/flag children),
   *   which is what Gradle's resource merger does: the first definition wins (aapt 1 would stop with
   *   "Attribute X already defined with incompatible format", e.g. support appcompat-v7 28 vs androidx appcompat);
   * - {@code <attr name="android:X"/>} for an X that the API 29 framework-res lacks (android:lStar of androidx.core)
   *   becomes a local attr "android_X", so R.styleable.Foo_android_X still exists for the library code.
   * Idempotent: a second run changes nothing.
   */
  static void fixResources(Path appRes, List<Path> resDirs, Set<String> fwAttrs) throws Exception {
    Set<String> defined = new HashSet<>();
    collectAttrDefs(appRes, defined);
    var tf = javax.xml.transform.TransformerFactory.newInstance();
    int changedFiles = 0;
    for (Path dir : resDirs) {
      Set<String> here = new HashSet<>();
      for (Path vdir : list(dir, "")) {
        if (!vdir.getFileName().toString().startsWith("values")) continue;
        for (Path f : list(vdir, ".xml")) {
          var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
          boolean changed = false;
          org.w3c.dom.Element root = doc.getDocumentElement();
          List<org.w3c.dom.Element> kids = elements(root);
          for (org.w3c.dom.Element e : kids) {
            if (e.getTagName().equals("id")) {
              org.w3c.dom.Element item = (org.w3c.dom.Element) doc.renameNode(e, null, "item");
              item.setAttribute("type", "id");
              changed = true;
            } else if (e.getTagName().equals("attr")) {
              changed |= fixAttr(e, true, defined, here, fwAttrs);
            } else if (e.getTagName().equals("declare-styleable")) {
              for (org.w3c.dom.Element a : elements(e)) {
                if (a.getTagName().equals("attr")) changed |= fixAttr(a, false, defined, here, fwAttrs);
              }
            }
          }
          if (changed) {
            var t = tf.newTransformer();
            t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(f.toFile()));
            changedFiles++;
          }
        }
      }
      defined.addAll(here);
    }
    System.out.println("[AndroidPrep] resource fix-ups: " + changedFiles + " values files rewritten");
  }

  static boolean fixAttr(org.w3c.dom.Element a, boolean topLevel, Set<String> defined, Set<String> here, Set<String> fwAttrs) {
    String name = a.getAttribute("name");
    if (name.startsWith("android:")) {
      String n = name.substring(8);
      if (fwAttrs.contains(n)) return false;
      a.setAttribute("name", "android_" + n);
      if (!a.hasAttribute("format")) a.setAttribute("format", "reference|string|color|float|boolean|integer|dimension|fraction");
      here.add("android_" + n);
      return true;
    }
    boolean isDef = a.hasAttribute("format") || !elements(a).isEmpty();
    if (!isDef) return false;
    if (!defined.contains(name)) { here.add(name); return false; }
    if (topLevel) { a.getParentNode().removeChild(a); return true; }
    a.removeAttribute("format");
    while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
    return true;
  }

  static void collectAttrDefs(Path res, Set<String> defined) throws Exception {
    for (Path vdir : list(res, "")) {
      if (!vdir.getFileName().toString().startsWith("values")) continue;
      for (Path f : list(vdir, ".xml")) {
        var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
        var nl = doc.getElementsByTagName("attr");
        for (int i = 0; i < nl.getLength(); i++) {
          var a = (org.w3c.dom.Element) nl.item(i);
          if (a.hasAttribute("format") || !elements(a).isEmpty()) defined.add(a.getAttribute("name"));
        }
      }
    }
  }

  static List<org.w3c.dom.Element> elements(org.w3c.dom.Element parent) {
    List<org.w3c.dom.Element> out = new ArrayList<>();
    for (var n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof org.w3c.dom.Element) out.add((org.w3c.dom.Element) n);
    }
    return out;
  }

  static long newest(Path p) throws IOException {
    if (!Files.exists(p)) return 0;
    try (var s = Files.walk(p)) {
      return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(java.util.stream.Collectors.toList())) Files.delete(f);
    }
  }

  static String readOr(Path p, String dflt) throws IOException {
    return Files.exists(p) ? Files.readString(p) : dflt;
  }

  static List<Path> list(Path dir, String suffix) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (var s = Files.list(dir)) {
      return s.filter(f -> f.getFileName().toString().endsWith(suffix)).sorted().collect(java.util.stream.Collectors.toList());
    }
  }

  /** Unpacks one AAR into outRoot/NAME (skipped when up to date) and its classes into classesDir. */
  static Path unpackAar(Path aar, Path outRoot, Path classesDir) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = outRoot.resolve(name);
    Path stamp = dir.resolve(".unpacked");
    Path classesStamp = classesDir.resolve(".aar-" + name);
    long aarTime = Files.getLastModifiedTime(aar).toMillis();
    if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() >= aarTime && Files.exists(classesStamp)) return dir;
    unzip(aar, dir, n -> true);
    Files.createDirectories(classesDir);
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    jars.addAll(list(dir.resolve("libs"), ".jar"));
    for (Path j : jars) unzipNoOverwrite(j, classesDir, n -> !n.startsWith("META-INF/") && !n.equals("module-info.class"));
    Files.write(stamp, new byte[0]);
    Files.write(classesStamp, new byte[0]);
    return dir;
  }

  interface Filter { boolean ok(String name); }

  static void unzip(Path zip, Path dest, Filter f) throws IOException {
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (!f.ok(e.getName())) continue;
        Path out = root.resolve(e.getName()).normalize();
        if (!out.startsWith(root)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Like unzip, but a class already there (from an AAR earlier in the order) is kept: the first AAR wins. */
  static void unzipNoOverwrite(Path zip, Path dest, Filter f) throws IOException {
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (!f.ok(e.getName()) || e.isDirectory()) continue;
        Path out = root.resolve(e.getName()).normalize();
        if (!out.startsWith(root)) throw new IOException("bad entry " + e.getName());
        if (Files.exists(out)) continue;
        Files.createDirectories(out.getParent());
        Files.copy(z, out);
      }
    }
  }

  static String manifestPackage(Path m) throws Exception {
    var dbf = DocumentBuilderFactory.newInstance();
    return dbf.newDocumentBuilder().parse(m.toFile()).getDocumentElement().getAttribute("package");
  }
}
