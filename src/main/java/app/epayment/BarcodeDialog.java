package app.epayment;

import app.readium.NoOpErrorListener;
import app.reader.ui.ClickDispatcher;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.common.BitMatrix;

import com.ralravik.eclass.R;
import com.google.zxing.WriterException;

import java.util.Arrays;

public class BarcodeDialog extends DialogFragment {

	public String barcode;
	public ImageView barcodeImage;


	/** The system calls this only when creating the layout in a dialog. */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// hide the default title bar
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// make the background of the dialog transparent
		dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		return dialog;
	}

	// Fragment override
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arg = getArguments();

		if (arg != null) {
			// A missing key gives an empty string. With no arguments at all, barcode stays null.
			barcode = arg.getString("Barcode", "");
		}

	}

	// DialogFragment override
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate dialog layout
		View view = inflater.inflate(R.layout.epayment_barcode, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ImageView closeImage = (ImageView) view.findViewById(R.id.iv_close);
		barcodeImage = (ImageView) view.findViewById(R.id.iv_barcode);
		TextView barcodeNum = (TextView) view.findViewById(R.id.tv_barcode_num);
		barcodeNum.setText(barcode);

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float density= metrics.density;

		// Converts dp to pixels, rounding to nearest. At density 2.0, 60 dp becomes 120 px and 280
		// dp becomes 560 px.
		int barcodeHeight = (int)(60 * density + 0.5f);
		int barcodeWidth = (int)(280 * density + 0.5f);
		Bitmap codeBitmap = encodeContents(barcode, barcodeHeight, barcodeWidth);
		// A null bitmap means the writer threw, and the image view then keeps its inflated
		// content.
		if(codeBitmap != null){
			barcodeImage.setImageBitmap(codeBitmap);
		}
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Brightness 1F is full brightness, and it applies only to this dialog's window.
		layoutParams.screenBrightness = 1F;
		window.setAttributes(layoutParams);
		closeImage.setOnClickListener(new ClickDispatcher(this, 8));
	}

	/**
	 * Encode the contents as a barcode bitmap
	 */
	private Bitmap encodeContents(String contents, int h, int w) {
		Bitmap bitmap = null;
		// format code understood by the barcode writer
		int format = 5;
		NoOpErrorListener writer = new NoOpErrorListener(11);
		try {
			// The requested width w is only passed in. The bitmap takes its width from the matrix width,
			// and its height is h as given.
			BitMatrix result = writer.encode(format, w, contents);
			int width = result.getWidth();
			int height = h;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Each pass writes one column, so y here is the x coordinate. With stride 1 and width
			// 1, every column is a single colour strip of the full height.
			for (int y = 0; y < width; y++) {
				int[] pixels = new int[height];
				Arrays.fill(pixels, result.get(y, 0) ? Color.BLACK : Color.WHITE);
				bitmap.setPixels(pixels, 0, 1, y, 0, 1, height);
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
