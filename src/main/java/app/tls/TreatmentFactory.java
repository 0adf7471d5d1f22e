package app.tls;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

/** The corner treatment of a corner family (material's cornerFamily attribute). */
public final class TreatmentFactory {
    private TreatmentFactory() {
    }

    /** 1 (cut) gives a cut corner; 0 (rounded) and any other value a rounded one. */
    public static CornerTreatment fromFamily(int family) {
        if (family == 1) {
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }
}
