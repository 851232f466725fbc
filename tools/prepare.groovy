// Runs first in every build (initialize). Two jobs:
// 1. Maven puts no AAR on a class path: take each resolved aar's classes.jar out and use it as a jar.
// 2. kotlin-parcelize-compiler is built for the shaded embeddable compiler; the Maven plugin runs the
//    unshaded one, so its org/jetbrains/kotlin/com/intellij/ references are remapped to com/intellij/.
import java.util.zip.*
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.*
import org.objectweb.asm.commons.*

def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
aarDir.mkdirs()
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
project.artifacts.findAll { it.type == 'aar' && it.file?.name?.endsWith('.aar') }.each { a ->
    def out = new File(aarDir, "${a.artifactId}-${a.version}.jar")
    if (!out.exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            def entry = zip.getEntry('classes.jar')
            if (entry == null) {
                new ZipOutputStream(new FileOutputStream(out)).close()
            } else {
                out.withOutputStream { os -> os << zip.getInputStream(entry) }
            }
        }
    }
    a.file = out
    a.artifactHandler = handler
}

def shaded = new File(target, 'plugins/parcelize-shaded.jar')
def plain = new File(target, 'plugins/parcelize.jar')
if (shaded.exists() && (!plain.exists() || plain.lastModified() < shaded.lastModified())) {
    def remapper = new Remapper() {
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    new ZipFile(shaded).withCloseable { zip ->
        new ZipOutputStream(new FileOutputStream(plain)).withCloseable { zos ->
            zip.entries().each { e ->
                zos.putNextEntry(new ZipEntry(e.name))
                def bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def writer = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                    bytes = writer.toByteArray()
                }
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
}
