import me.valvofen.eplate.SctFrameMsg;
import me.valvofen.eplate.Tools;

/**
 * Decodes a reader's answer frame, given as hex, as a frame of the given version. After a build:
 * java -cp target/classes examples/DecodeFrame.java VERSION HEX
 */
public class DecodeFrame {

    public static void main(String[] args) {
        byte version = Byte.parseByte(args[0]);
        SctFrameMsg msg = new SctFrameMsg();
        if (msg.decode(version, Tools.hexStringToBytes(args[1]))) {
            System.out.println(msg);
        } else {
            System.out.println("rejected: not a valid version " + version + " frame");
        }
    }
}
