package ly.img.android;

/**
 * The photo editor's entry to the app context and the licence check; see {@link IMGLY}.
 */
public class PESDK extends IMGLY {
}
