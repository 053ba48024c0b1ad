/*
 * Runs the cache start in a fresh JVM inside an empty temporary folder, because the singletons
 * read conf/ehcache.xml relative to the working directory. The child first starts with no file,
 * then with a file that has a DOCTYPE, then with the project's file. It checks that the first two
 * attempts throw unchecked exceptions and that the third succeeds.
 */
package com.me.itomagent.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest
{
    /**
     * The start reads conf/ehcache.xml from the working directory, so it runs in a fresh JVM in an
     * empty folder: no file, then a file with a DOCTYPE, then the project's file.
     */
    @Test
    void startFailsUncheckedWithoutAValidFileAndTriesAgain(@TempDir Path dir) throws Exception
    {
        // Same java binary and classpath; the argument is the project's config resolved against
        // this JVM's working directory, so the child can copy it into its own.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Child.class.getName(),
                Path.of("conf/ehcache.xml").toAbsolutePath().toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read before waitFor so a full pipe cannot stall the child; it becomes the
        // failure message.
        String output = new String(child.getInputStream().readAllBytes());
        // An assertion that fails in Child ends main with an error, which gives a non-zero exit
        // code.
        assertEquals(0, child.waitFor(), output);
    }

    public static class Child
    {
        public static void main(String[] args) throws Exception
        {
            assertThrows(RuntimeException.class, ITOMCacheUtil::getInstance);
            Path conf = Files.createDirectories(Path.of("conf")).resolve("ehcache.xml");
            // The XML declaration is stripped because it must come first; that leaves a
            // well-formed file whose only fault is the DOCTYPE.
            Files.writeString(conf, "<!DOCTYPE config>\n" + Files.readString(Path.of(args[0])).replaceFirst("<\\?xml[^>]*>", ""));
            // Throwing again after the failed first start shows that a failed start is attempted
            // again on the next call.
            assertThrows(RuntimeException.class, DeviceCacheHandler::getInstance);
            Files.copy(Path.of(args[0]), conf, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            DeviceCacheHandler.getInstance();
            assertTrue(ITOMCacheUtil.getInstance().containsCache("DeviceCache"));
            assertTrue(ITOMCacheUtil.getInstance().getAllCacheStats().containsKey("DeviceCache (On Heap)"));
        }
    }
}
