/*
 * Tests ImageSource on real encoded files written into a temporary folder, with native graphics so
 * compression and decoding really run. The tests cover format detection from the file contents, a
 * two-state source that still decodes its pressed image after a parcel, size reading from a JPEG
 * with non-image data rejected, and ExifModeCopyAll copying source EXIF into an export while
 * overriding orientation.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.exif.Exify;
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() {
    // Each test starts with the library initialised on the Robolectric application.
    IMGLY.init(RuntimeEnvironment.getApplication());
  }

  /** Writes a width × height picture in the given format; the name has no extension to go by. */
  private File image(String name, Bitmap.CompressFormat format, int width, int height) throws IOException {
    // A solid colour only makes the file a valid picture; the tests look at its format and size,
    // not its pixels.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    File file = folder.newFile(name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Quality 90 applies to JPEG; PNG is lossless and ignores it.
      bitmap.compress(format, 90, out);
    }
    return file;
  }

  @Test
  public void formatComesFromTheFileSignature() throws IOException {
    // The .data names carry no format, so only the bytes can tell JPEG from PNG.
    File jpeg = image("a.data", Bitmap.CompressFormat.JPEG, 8, 8);
    File png = image("b.data", Bitmap.CompressFormat.PNG, 8, 8);

    assertEquals(ImageFileFormat.JPEG, ImageSource.create(Uri.fromFile(jpeg)).getImageFormat());
    assertEquals(ImageFileFormat.PNG, ImageSource.create(Uri.fromFile(png)).getImageFormat());
  }

  @Test
  public void aStateSetReportsItsFormatAndDecodesThePressedImageAfterAParcel() throws IOException {
    // The default image is 8 x 8 and the pressed one 20 x 10, so the decoded width shows which
    // state came back.
    ImageSource source = ImageSource.create(
        new StateSource(DrawableState.DEFAULT, Uri.fromFile(image("normal.png", Bitmap.CompressFormat.PNG, 8, 8))),
        new StateSource(DrawableState.PRESSED, Uri.fromFile(image("pressed.png", Bitmap.CompressFormat.PNG, 20, 10))));
    assertEquals(ImageFileFormat.PNG, source.getImageFormat());

    Parcel parcel = Parcel.obtain();
    source.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    // Rebuilt from the rewound parcel through CREATOR, not copied from the source object.
    ImageSource restored = ImageSource.CREATOR.createFromParcel(parcel);
    // A width of 20 and not 8 proves the pressed image was kept through the parcel.
    assertEquals(20, restored.getBitmap(20, 10, true, DrawableState.PRESSED).getWidth());
  }

  @Test
  public void sizeIsReadFromTheJpeg() throws IOException {
    ImageSize size = ImageSource.create(Uri.fromFile(image("photo.jpg", Bitmap.CompressFormat.JPEG, 40, 30))).getSize();
    assertEquals(40, size.width);
    assertEquals(30, size.height);

    // Data that is no picture has no size, so the source counts as unsupported.
    File text = folder.newFile("notes.jpg");
    // The .jpg name does not make it supported; the content has no picture, hence no size.
    Files.write(text.toPath(), "no picture here".getBytes(StandardCharsets.UTF_8));
    assertFalse(ImageSource.create(Uri.fromFile(text)).isSupportedImage());
  }

  @Test
  public void copyAllCarriesTheSourceExifIntoTheExport() throws IOException {
    File source = image("source.jpg", Bitmap.CompressFormat.JPEG, 16, 16);
    ExifInterface sourceExif = new ExifInterface(source.getPath());
    sourceExif.setAttribute(ExifInterface.TAG_MAKE, "TestCamera");
    sourceExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    sourceExif.saveAttributes();
    // A freshly compressed file, so any Make tag read back from it must come from the source.
    File export = image("export.jpg", Bitmap.CompressFormat.JPEG, 16, 16);

    // As the JPEG saver does: the exported pixels are upright, so the orientation is reset.
    ExifModeCopyAll mode = new ExifModeCopyAll();
    mode.setExifTagValue(Exify.TAG.ORIENTATION, (short) 1);
    // The source is given as a Uri and the target as a file path; the EXIF is written into the
    // export file.
    mode.writeExif(Uri.fromFile(source), export.getPath());

    ExifInterface exported = new ExifInterface(export.getPath());
    assertEquals("TestCamera", exported.getAttribute(ExifInterface.TAG_MAKE));
    // Orientation 1 is ORIENTATION_NORMAL, so the set value wins over the source's ROTATE_90.
    assertEquals(ExifInterface.ORIENTATION_NORMAL, exported.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
  }
}
