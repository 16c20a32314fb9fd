/*
 * Prepares an Android project for a plain JVM build. main reads two path lists, unpacks each AAR
 * into a numbered folder under aars and copies the class files of its jars into classes (main
 * AARs) or test-classes (test AARs). It then builds one aapt command from the app's manifest, res
 * and assets, plus the res folders and library packages of the main AARs, runs it, and fails on a
 * nonzero exit. The helpers share no state. deleteTree clears old output before unpacking and
 * before generating sources, so files from earlier runs do not linger.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (exec-maven-plugin) as a single-file Java program:
 *
 *   java tools/AndroidPrep.java <basedir> <buildDir> <aar-list-file> <test-aar-list-file>
 *
 * 1. unpacks every AAR named in the list files (written by dependency:build-classpath, in dependency
 *    order) into <buildDir>/aars/NN-artifactId-version/
 * 2. explodes each AAR's classes.jar (and libs/*.jar) into <buildDir>/classes (test AARs: test-classes)
 * 3. runs Debian's aapt over src/main/res and the AARs' res folders, writing R.java for the app and for
 *    every library package that has a non-empty R.txt into <buildDir>/generated-sources/r and the
 *    compiled resources into <buildDir>/resources.ap_
 */
public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]), build = Paths.get(a[1]);
    List<Path> mainAars = readList(Paths.get(a[2])), testAars = readList(Paths.get(a[3]));
    Path aarsDir = build.resolve("aars");
    deleteTree(aarsDir);
    List<Path> unpacked = new ArrayList<>();
    int i = 0;
    for (Path aar : mainAars) {
      // The counter i keeps running across both lists, so prefixes follow list order and never
      // repeat. For example, a third main AAR foo-1.2.aar unpacks into 02-foo-1.2.
      Path dir = aarsDir.resolve(String.format("%02d-%s", i++, aar.getFileName().toString().replaceAll("\\.aar$", "")));
      unzip(aar, dir);
      explodeJars(dir, build.resolve("classes"));
      unpacked.add(dir);
    }
    // Test AARs are not added to unpacked, so their res folders and R.txt files stay out of the
    // aapt run.
    for (Path aar : testAars) {
      Path dir = aarsDir.resolve(String.format("%02d-%s", i++, aar.getFileName().toString().replaceAll("\\.aar$", "")));
      unzip(aar, dir);
      explodeJars(dir, build.resolve("test-classes"));
    }

    List<String> cmd = new ArrayList<>(List.of(
        System.getenv().getOrDefault("AAPT", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-S", base.resolve("src/main/res").toString()));
    TreeSet<String> pkgs = new TreeSet<>();
    Pattern pkg = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
    // Each main AAR's res is passed as another -S after the app's own, and an empty res folder is
    // skipped. A package is collected only when the AAR's R.txt is non-empty; the TreeSet sorts
    // the packages and drops duplicates.
    for (Path dir : unpacked) {
      Path res = dir.resolve("res");
      if (Files.isDirectory(res) && hasEntries(res)) {
        cmd.add("-S");
        cmd.add(res.toString());
      }
      Path rtxt = dir.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
        // A manifest without a package attribute is skipped silently, while a missing
        // AndroidManifest.xml makes readString throw.
        Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find()) pkgs.add(m.group(1));
      }
    }
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Path gen = build.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    // --extra-packages makes aapt write an R.java for each collected package next to the app's
    // own, with the names joined by colons.
    cmd.addAll(List.of(
        "-I", System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk"),
        "-J", gen.toString(),
        "--extra-packages", String.join(":", pkgs),
        "-F", build.resolve("resources.ap_").toString()));
    System.out.println("[AndroidPrep] " + String.join(" ", cmd));
    Process p;
    try {
      // An IOException here means the aapt binary could not be launched. inheritIO sends aapt's
      // output to this program's console.
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run aapt: apt-get install aapt android-framework-res", e);
    }
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
  }

  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(f)) return out;
    // The file is split on the platform path separator, which is a colon on Unix. Blank pieces are
    // dropped, and a missing list file yields an empty list.
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(Paths.get(s.trim()));
    return out;
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Normalizing and then checking the prefix rejects entry names such as ../x that would
        // resolve outside dest.
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        // The copy reads only the current entry, because ZipInputStream ends each read at the end
        // of that entry.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void explodeJars(Path aarDir, Path classes) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) { ds.forEach(jars::add); }
    for (Path jar : jars) {
      try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
          // Directory entries and anything under META-INF are not copied. A file with the same
          // name in a later jar replaces the earlier one in the shared folder.
          if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
          Path out = classes.resolve(e.getName()).normalize();
          if (!out.startsWith(classes)) throw new IOException("bad entry " + e.getName());
          Files.createDirectories(out.getParent());
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  private static boolean hasEntries(Path dir) throws IOException {
    try (var s = Files.list(dir)) {
      return s.findAny().isPresent();
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      // Reverse path order puts children before their parents, so each directory is empty by the
      // time it is deleted. Failed deletes are ignored because File.delete only returns false.
      s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
    }
  }
}
