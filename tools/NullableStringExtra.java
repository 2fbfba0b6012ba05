// Gives Kotlin the SDK's reading of Intent.getStringExtra: a String? (android.jar declares it @Nullable, and
// the app reads absent extras as getStringExtra(k).toString() == "null"). The build reads android-all's
// @android.annotation nullability as warnings (platform types), so this copies android/content/Intent.class
// out of the android-all jar with androidx.annotation.Nullable added to that one method, into a directory
// that only kotlinc puts before android-all; the runtime class stays android-all's.
// Run with the JDK's source launcher, ASM on the class path:
//   java -cp <asm> tools/NullableStringExtra.java <android-all.jar> <out dir>
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class NullableStringExtra {
    public static void main(String[] args) throws Exception {
        String entry = "android/content/Intent.class";
        byte[] bytes;
        try (ZipFile jar = new ZipFile(args[0]); InputStream in = jar.getInputStream(jar.getEntry(entry))) {
            bytes = in.readAllBytes();
        }
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor method = super.visitMethod(access, name, desc, signature, exceptions);
                if (!name.equals("getStringExtra") || !desc.equals("(Ljava/lang/String;)Ljava/lang/String;")) return method;
                method.visitAnnotation("Landroidx/annotation/Nullable;", false).visitEnd();
                return new MethodVisitor(Opcodes.ASM9, method) {}; // not the writer itself, so ASM doesn't copy the old bytes over it
            }
        }, 0);
        Path out = Paths.get(args[1], entry);
        Files.createDirectories(out.getParent());
        Files.write(out, writer.toByteArray());
    }
}
