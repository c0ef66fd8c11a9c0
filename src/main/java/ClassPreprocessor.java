import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.JSRInlinerAdapter;

/**
 * Reads a class for preverifying. Subroutines (jsr and ret) are inlined on the way to the writer,
 * since the CLDC verifier rejects them.
 */
public class ClassPreprocessor extends ClassReader {

	public ClassPreprocessor(byte[] b) {
		super(b);
	}

	/**
	 * Gives the sink this class's name and super name, for merging types it cannot load.
	 */
	public void preverify(ByteSink sink) {
		sink.className = getClassName();
		sink.superName = getSuperName();
	}

	public void write(ByteSink sink, int flags) {
		accept(new ClassAdapter(sink) {
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				return new JSRInlinerAdapter(super.visitMethod(access, name, desc, signature, exceptions),
						access, name, desc, signature, exceptions);
			}
		}, flags);
	}
}
