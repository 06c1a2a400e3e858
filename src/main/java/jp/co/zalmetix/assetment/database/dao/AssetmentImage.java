/*
 * Describes one asset image by asset code, number and file name, and loads the file from the image
 * folder on external storage. An image can be read whole, or scaled down to fit width and height
 * limits while keeping its aspect ratio. Any Bitmap can also be encoded as Base64 JPEG text.
 */
package jp.co.zalmetix.assetment.database.dao;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AssetmentImage {

	/** ローカル画像ファイルパス */
	public static final String LOCAL_IMAGE_FILE_PATH = "LOCAL/";
	/** 画像ファイルパス */
	public static final String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + "/ASSETMENT/IMAGE/";
	/** デフォルト品質 */
	private static final int DEFAULT_COMPRESS_QUALITY = 80; // 品質
	/** 資産コード */
	private final String assetmentCode;
	/** 画像枚数 */
	private final String imageNumber;
	/** 画像名 */
	private final String imageName;

	/**
	 * コンストラクタ
	 * 
	 * @param assetmentCode
	 * @param imageNumber
	 * @param imageName
	 */
	public AssetmentImage(String assetmentCode, String imageNumber, String imageName) {
		this.assetmentCode = assetmentCode;
		this.imageNumber = imageNumber;
		this.imageName = imageName;
	}

	// Getter
	public String getAssetmentCode() {
		return assetmentCode;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageNumber() {
		return imageNumber;
	}

	/**
	 * ターゲット画像の<code>Bitmap</code>データを取得します.
	 * 
	 * @return <code>Bitmap</code>
	 */
	public final Bitmap getBitmap() {
		return getBitmap(IMAGE_FILE_PATH + imageName);
	}

	/**
	 * 上限サイズ(幅、高さ)を指定してターゲット画像の<code>Bitmap</code>データを取得します(リサイズ).
	 * 
	 * @return <code>Bitmap</code>
	 */
	public final Bitmap getBitmapResized(ArrayList<String> imgLimit) {

		Bitmap origBitmap = getBitmap();
		// 画像が読めない場合は画像なし
		if (origBitmap == null) {
			return null;
		}

		// imgLimit must hold the width at index 0 and the height at index 1 as numeric strings. A
		// missing entry throws IndexOutOfBoundsException and a non-numeric one throws
		// NumberFormatException.
		float newWidth = Float.parseFloat(imgLimit.get(0));
		float newHeight = Float.parseFloat(imgLimit.get(1));

		// 上限0は制限なし
		if ((newWidth == 0 || origBitmap.getWidth() <= newWidth)
				&& (newHeight == 0 || origBitmap.getHeight() <= newHeight)) {
			return origBitmap;
		}
		// Bitmapを縦横比を保持してresize
		// リサイズ処理
		Matrix matrix = new Matrix();
		float scaleWidth = 1;
		float scaleHeight = 1;
		if (newWidth > 0) {
			scaleWidth = newWidth / origBitmap.getWidth();
		}
		if (newHeight > 0) {
			scaleHeight = newHeight / origBitmap.getHeight();
		}
		// The smaller factor is used for both axes so that both limits hold. For example,
		// 2000x1000 with limits 800x800 gives factors 0.4 and 0.8, so it is scaled by 0.4 to
		// 800x400. A zero limit leaves its factor at 1.
		if (scaleWidth < scaleHeight) {
			matrix.postScale(scaleWidth, scaleWidth);
		} else {
			matrix.postScale(scaleHeight, scaleHeight);
		}

		// 新しいBitmap作成
		Bitmap newBitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), matrix,
				true);

		return newBitmap;
	}

	/**
	 * 文字列を指定してターゲット画像の<code>Bitmap</code>データを取得します.
	 * 
	 * @return <code>Bitmap</code>
	 */
	public static final Bitmap getBitmap(String imagePath) {

		// decodeFile returns null when the file is missing or cannot be decoded, and
		// getBitmapResized relies on that null.
		return BitmapFactory.decodeFile(imagePath);
	}


	/**
	 * <code>Bitmap</code>データをBase64形式の文字列に変換します.<br>
	 * Bitmapデータはjpeg形式に変換されます.
	 * 
	 * @param bitmap
	 * @return Base64形式に変換されたBitmap
	 */
	@SuppressLint("NewApi")
	public static final String image2base64(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 80 is on JPEG's 0 to 100 scale. JPEG has no alpha channel, so transparency is
		// lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY, stream);
		byte[] byteData = stream.toByteArray();

		// Base64.DEFAULT wraps the output with line breaks.
		return Base64.encodeToString(byteData, Base64.DEFAULT);
	}

}
