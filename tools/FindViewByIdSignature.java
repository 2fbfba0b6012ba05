// Gives a library's non-generic override of findViewById(int) the generic signature of the method it
// overrides (View/Dialog/Activity: <T extends View> T findViewById(int) since API 26), so that Kotlin
// callers may write findViewById<T>(id) on it as on the platform classes. Only the Signature attribute is
// added; the bytecode and the erased descriptor stay as they are.
// Run with the JDK's source launcher, ASM on the class path:
//   java -cp <asm> tools/FindViewByIdSignature.java Some.class [More.class ...]
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class FindViewByIdSignature {
    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            Path file = Paths.get(arg);
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            ClassWriter writer = new ClassWriter(reader, 0);
            reader.accept(new ClassVisitor(Opcodes.ASM8, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    if (name.equals("findViewById") && desc.equals("(I)Landroid/view/View;") && signature == null) {
                        signature = "<T:Landroid/view/View;>(I)TT;";
                    }
                    return super.visitMethod(access, name, desc, signature, exceptions);
                }
            }, 0);
            Files.write(file, writer.toByteArray());
        }
    }
}
