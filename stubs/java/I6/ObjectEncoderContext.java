// Stand-in for firebase-encoders' ObjectEncoderContext (R8-minified as I6.e_2 in the app;
// firebase-encoders is not on the class path): the writer an object is encoded into. The app only
// names the type.
package I6;

public interface ObjectEncoderContext {
}
