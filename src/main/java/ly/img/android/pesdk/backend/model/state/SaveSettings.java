package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.exif.modes.ExifMode;
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll;
import ly.img.android.pesdk.backend.model.constant.Directory;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxOperator;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ResourceUtils;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This settings class holds all options that are necessary to implement a export.
 */
public class SaveSettings extends ImglySettings {
    /**
     * Rebuilds instances through the parcel constructor.
     */
    public static final Parcelable.Creator<SaveSettings> CREATOR = new Parcelable.Creator<SaveSettings>() {
        @Override
        public SaveSettings createFromParcel(Parcel source) {
            return new SaveSettings(source);
        }

        @Override
        public SaveSettings[] newArray(int size) {
            return new SaveSettings[size];
        }
    };
    /**
     * Stored as given; no range check is applied here or in the setter.
     */
    private int jpegQuality = 80;
    private SavePolicy savePolicy = SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT;

    private ExifMode exifMode;

    private String outputFolderPath = null;
    private String filePrefix = null;
    private String outputFilePath = null;
    /**
     * Volatile because the render loop in saveResult polls it while another thread clears it in
     * notifyExportDone.
     */
    private volatile Boolean isInExportMode = false;
    @FORMAT
    private int exportFormat = FORMAT.JPEG;
    /**
     * Caches the resolved format. AUTO means not resolved yet. It is not parcelled, so it is
     * resolved again after unparcelling.
     */
    private int determinedExportFormat = FORMAT.AUTO;
    private boolean alwaysUseImgLyEncoder = false;
    private OnResultSaved onResultSaved = null;

    /**
     * A null parcel means fresh defaults with ExifModeCopyAll. The read order must match
     * writeToParcel exactly, or every later field is misread.
     */
    protected SaveSettings(Parcel in) {
        super(in);
        if (in != null) {
            jpegQuality = in.readInt();
            int tmpSavePolicy = in.readInt();
            // -1 encodes a null policy; any other value is an ordinal index.
            savePolicy = tmpSavePolicy == -1 ? null : SavePolicy.values()[tmpSavePolicy];
            exportFormat = in.readInt();
            outputFolderPath = in.readString();
            filePrefix = in.readString();
            outputFilePath = in.readString();
            exifMode = in.readParcelable(ExifMode.class.getClassLoader());
            alwaysUseImgLyEncoder = in.readByte() != 0;
        } else {
            exifMode = new ExifModeCopyAll();
        }
    }

    /**
     * Creates a new instance of SaveSettings.
     */
    public SaveSettings() {
        this(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(jpegQuality);
        // Ordinals are stored, so reordering or inserting SavePolicy constants changes how earlier
        // parcels are read.
        dest.writeInt(savePolicy == null ? -1 : savePolicy.ordinal());
        dest.writeInt(exportFormat);
        dest.writeString(outputFolderPath);
        dest.writeString(filePrefix);
        dest.writeString(outputFilePath);
        dest.writeParcelable(exifMode, flags);
        dest.writeByte((byte) (alwaysUseImgLyEncoder ? 1 : 0));
    }

    /**
     * Create automatic a path for a result image.
     * You can change this by define a specific target with {@link #setOutputFilePath(String)}
     * or define a directory or a filename prefix by using {@link #setExportDir(String)} and {@link #setExportPrefix(String)}
     *
     * @return the output path
     */
    public String generateOutputFilePath() {
        // The generated path is cached in outputFilePath, so later calls (for example in the
        // result callback) return the same base name. The name is the folder (DCIM by default),
        // then the prefix ("img_" by default), then the current millis, e.g. ".../img_12345". The
        // extension is added at the end.
        if (outputFilePath == null) {
            // A frozen instance cannot create a path; one must be generated before freezing.
            if (isFrozen()) {
                throw new RuntimeException("Frozen settings has no output file path. Please contact the PhotoEditorSDK Support.");
            }
            String path = outputFolderPath;
            if (path == null) {
                path = Environment.getExternalStoragePublicDirectory(
                        Directory.DCIM.dir).getAbsolutePath();
            }

            String prefix = filePrefix;

            if (prefix == null) {
                prefix = "img_";
            }

            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            outputFilePath = filePath.getAbsolutePath()
                    + "/" + prefix
                    + System.currentTimeMillis();
        } else {
            // Splits at the last '/' to create the parent directory. The path is expected to
            // contain a '/'; without one, substring(0, -1) throws.
            String fileName = outputFilePath.substring(outputFilePath.lastIndexOf("/") + 1);
            File filePath = new File(outputFilePath.substring(0, outputFilePath.length() - fileName.length() - 1));

            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }

        return addExportFileExtension(outputFilePath);
    }

    private String addExportFileExtension(String exportPath) {
        String extension;
        // AUTO is resolved by determinedExportFormat, so only an unknown int reaches the default
        // branch.
        switch (determinedExportFormat()) {
            case FORMAT.PNG:
                extension = "png";
                break;
            case FORMAT.JPEG:
                extension = "jpg";
                break;
            case FORMAT.VIDEO:
                extension = "mp4";
                break;
            default:
                throw new RuntimeException("Can not determined auto export format");
        }

        String fileName = outputFilePath.substring(outputFilePath.lastIndexOf("/") + 1);

        File filePath = new File(outputFilePath.substring(0, outputFilePath.length() - fileName.length() - 1));

        // Only a dot within the last five characters counts as an existing extension
        int pointIndex = fileName.lastIndexOf(".");
        // "photo.jpeg" has its dot at index 5 and 10 - 5 = 5, so it is stripped and becomes
        // "photo.jpg". "my.archive" gives 10 - 2 = 8, so it becomes "my.archive.jpg".
        if (fileName.length() - pointIndex > 5) {
            pointIndex = -1;
        }
        // A dot at index 0, as in ".jpg", is not treated as an extension; the result is
        // ".jpg.jpg".
        if (pointIndex >= 1) {
            fileName = fileName.substring(0, pointIndex);
        }
        return filePath.getAbsolutePath() + "/" + fileName + "." + extension;
    }

    /**
     * Add/Set your ExifMode.
     *
     * @param exifMode exifMode to set.
     * @return This object to allow for chaining of calls to set methods.
     */
    public SaveSettings setExifMode(ExifMode exifMode) {
        this.exifMode = exifMode;
        return this;
    }

    /**
     * The current export file exportFormat will be used to save the in {@link #saveResult(OnResultSaved)} defined exported file or
     * the automatic generated {@link #generateOutputFilePath()}.
     * To set the export exportFormat please use {@link #setExportFormat(int)}.
     * <p>
     * The default export exportFormat is: {@link ly.img.android.pesdk.backend.model.state.SaveSettings.FORMAT#JPEG}.
     * </p>
     *
     * @return The export exportFormat.
     */
    @FORMAT
    public int getExportFormat() {
        return exportFormat;
    }

    /**
     * Returns the export exportFormat.
     * <p>
     * If the source is a video, the {@link ly.img.android.pesdk.backend.model.state.SaveSettings.FORMAT#VIDEO}
     * exportFormat is always used.
     * <br>
     * Otherwise, if no format was determined yet and the property value <code>SaveSettings#exportFormat</code> is
     * {@link ly.img.android.pesdk.backend.model.state.SaveSettings.FORMAT#AUTO}, the result export exportFormat
     * is calculated based on the source: a source that is not an image uses
     * {@link ly.img.android.pesdk.backend.model.state.SaveSettings.FORMAT#VIDEO}, an image in the format
     * {@link ImageFileFormat#GIF} or {@link ImageFileFormat#PNG} uses
     * {@link ly.img.android.pesdk.backend.model.state.SaveSettings.FORMAT#PNG} and any other image uses
     * {@link ly.img.android.pesdk.backend.model.state.SaveSettings.FORMAT#JPEG}.
     * </p>
     *
     * @return The determinate export exportFormat.
     */
    @FORMAT
    public int determinedExportFormat() {
        // Priority: a video source always wins and overwrites the cache, then a cached result,
        // then an explicit exportFormat. Only then is the format derived from the source. The
        // derived value is cached, so later source changes are ignored until setExportFormat is
        // called.
        LoadState loadState = getStateModel(LoadState.class);
        if (loadState.getSourceType() == LoadState.SourceType.VIDEO) {
            determinedExportFormat = FORMAT.VIDEO;
            return determinedExportFormat;
        } else if (determinedExportFormat != FORMAT.AUTO) {
            return determinedExportFormat;
        } else if (exportFormat != FORMAT.AUTO) {
            return exportFormat;
        } else {
            if (loadState.getSourceType() != LoadState.SourceType.IMAGE) {
                determinedExportFormat = FORMAT.VIDEO;
            } else {
                ImageSource imageSource = loadState.getImageSource();
                // A missing image source counts as UNSUPPORTED and falls through to JPEG.
                ImageFileFormat imageFileFormat = imageSource == null ? ImageFileFormat.UNSUPPORTED
                        : imageSource.getImageFormat();
                switch (imageFileFormat) {
                    case GIF:
                    case PNG:
                        determinedExportFormat = FORMAT.PNG;
                        break;
                    case JPEG:
                    default:
                        determinedExportFormat = FORMAT.JPEG;
                        break;
                }
            }
            return determinedExportFormat;
        }
    }

    /**
     * Set the image exportFormat of the out putted exported file if it need to
     * save the result after exporting.
     *
     * @param exportFormat The export format.
     * @return This object to allow for chaining of calls to set methods.
     */
    public SaveSettings setExportFormat(@FORMAT int exportFormat) {
        this.exportFormat = exportFormat;
        // Overwriting the cache makes the new format take effect at once. Passing AUTO re-enables
        // derivation from the source.
        this.determinedExportFormat = exportFormat;
        return this;
    }

    /**
     * Get the current exif metadata copy mode which is applied to the processed image.
     * Depending on the {@link #getSavePolicy() savePolicy} this is applied to the image and stored in file.
     *
     * @return The current exif copy mode {@link ly.img.android.pesdk.backend.exif.modes.ExifMode ExifMode}
     */
    public ExifMode getExifMode() {
        return exifMode;
    }

    /**
     * Defines the file path that is used to store the output image of
     * {@link #saveResult(OnResultSaved)} or {@link #saveImage(OnImageSaved)} call.
     *
     * @param path The out put path
     * @return This object to allow for chaining of calls to set methods.
     */
    public SaveSettings setOutputFilePath(String path) {
        // Prefix and folder are cleared so the explicit path alone decides the output.
        this.filePrefix = null;
        this.outputFilePath = path;
        this.outputFolderPath = null;
        this.dispatchEvent(Event.OUTPUT_PATH);
        return this;
    }

    /**
     * Gets the current jpeg quality.
     * Please use the event {@link Event#JPEG_QUALITY} and set a listener to
     * the {@link SaveSettings} to be notified on changes.
     *
     * @return Quality of the output image as an integer between 0 and 100
     * (Higher==better).
     */
    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * Set the jpeg quality of the out putted exported file if it need to
     * save the result after exporting.
     *
     * @param jpegQuality           The jpeg quality from value 0 to 100 (Higher is better)
     * @param alwaysUseImgLyEncoder Force using the own JPEG encoder
     * @return This object to allow for chaining of calls to set methods.
     */
    public SaveSettings setJpegQuality(int jpegQuality, boolean alwaysUseImgLyEncoder) {
        this.jpegQuality = jpegQuality;
        this.alwaysUseImgLyEncoder = alwaysUseImgLyEncoder;

        this.dispatchEvent(Event.JPEG_QUALITY);
        return this;
    }

    /**
     * Set the jpeg quality of the out putted exported file if it need to
     * save the result after exporting.
     *
     * @param jpegQuality The jpeg quality from value 0 to 100 (Higher is better)
     * @return This object to allow for chaining of calls to set methods.
     */
    public SaveSettings setJpegQuality(int jpegQuality) {
        return setJpegQuality(jpegQuality, false);
    }

    /**
     * Set the save policy to define the behavior of {@link #saveResult(OnResultSaved)} and all derivatives.
     *
     * @param savePolicy the save policy
     * @return This object to allow for chaining of calls to set methods.
     */
    public SaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    /**
     * @see #saveResult(OnResultSaved)
     * @deprecated please use {@link #saveResult(OnResultSaved)}
     */
    @Deprecated
    public void saveImage(OnImageSaved onImageSaved) {
        saveImage(onImageSaved, null);
    }

    /**
     * This methods start the export for this instance.
     * Depending on the {@link #savePolicy} settings the image will be rendered and saved out on the disk.
     * Also the listener {@link ly.img.android.pesdk.backend.model.state.SaveSettings.OnResultSaved} will be invoked of this instance.
     *
     * @param onResultSaved the listener witch is called after the creation is done.
     */
    public void saveResult(OnResultSaved onResultSaved) {
        saveResult(onResultSaved, null);
    }

    /**
     * Indicates that the export is done and invokes the result callback, if one is set.
     */
    public void notifyExportDone() {
        // Values are captured on the calling thread, and the callback is posted to the main
        // thread. The output path is the one cached at export start.
        if (onResultSaved != null) {
            final LoadSettings loadSettings = getStateModel(LoadSettings.class);

            final Uri inputPath = loadSettings.getSource();
            final Uri outputPath = Uri.fromFile(new File(generateOutputFilePath()));
            final StateHandler finalStateHandler = getSettingsHandler();
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    onResultSaved.resultSaved(finalStateHandler, inputPath, outputPath);
                }
            });
        }

        // Clearing the flag ends the do/while render loop in saveResult's context-free branch.
        isInExportMode = false;
        this.dispatchEvent(Event.EXPORT_DONE);
    }

    /**
     * After rendering saves the result in a file specified by {@link #generateOutputFilePath()} or by {@link #outputFilePath}.
     */
    public void saveImage(final OnImageSaved onImageSaved, final ProgressState.OnImageSaveProgress onImageSaveProgress) {
        // Both arguments are turned into bound method references, so a null onImageSaved throws
        // NullPointerException here. A null progress listener is mapped to null explicitly.
        saveResult(onImageSaved::imageSaved, onImageSaveProgress != null ? onImageSaveProgress::onImageSaveProgress : null);
    }

    /**
     * After rendering saves the result in a file specified by {@link #generateOutputFilePath()} or by {@link #outputFilePath}.
     */
    public void saveResult(final OnResultSaved onResultSaved, ProgressState.OnResultSaveProgress onResultSaveProgress) {
        // This must be set before rendering, because the render loop below runs until it is
        // cleared.
        isInExportMode = true;
        this.dispatchEvent(Event.EXPORT_START);
        final EditorShowState showState = getStateModel(EditorShowState.class);
        final GlGround glGround = showState.getCurrentPreviewDisplay();
        // Generating the path up front caches it, so the export and the result callback use the
        // same file name.
        generateOutputFilePath();

        // With a preview surface, the export is driven by that surface and completion arrives
        // through notifyExportDone. Without one, it renders here inside a GL context.
        if (glGround != null) {
            this.onResultSaved = onResultSaved;
            if (onResultSaveProgress != null) {
                ProgressState progressState = getStateModel(ProgressState.class);
                progressState.setOnResultSaveProgressCallback(onResultSaveProgress);
            }
            glGround.startExport();
        } else {
            // Cleared so that notifyExportDone does not invoke a callback; this branch posts the
            // callback itself after its loop.
            this.onResultSaved = null;

            // Paired with saveReleaseGlRender, which runs on the main thread only after the result
            // callback.
            ThreadUtils.acquireGlRender();
            GlObject.runWithGlContext(new Runnable() {
                @Override
                public void run() {
                    StateHandler stateHandler = getSettingsHandler();
                    // Without a handler, one is built from the settings list. Its source info is
                    // loaded and a fixed preview size is set before rendering.
                    if (stateHandler == null) {
                        SettingsList settingsList = (SettingsList) getSettingsHolder();
                        stateHandler = new StateHandler(settingsList);
                        stateHandler.getStateModel(LoadState.class).loadSourceInfo();
                        stateHandler.getStateModel(EditorShowState.class)
                                .setPreviewSize(0, 0, 1000, 1000);
                    }

                    final RoxOperator saveOperator = new RoxOperator(stateHandler, true);
                    saveOperator.setExportOperations(getExportOperatorClasses());

                    // Forward the progress to the given callback
                    if (onResultSaveProgress != null) {
                        stateHandler.getStateModel(ProgressState.class).setOnResultSaveProgressCallback(onResultSaveProgress);
                    }

                    // Notify export start
                    stateHandler.getStateModel(ProgressState.class).notifyExportStart();

                    // A do/while renders at least once and keeps rendering until isInExportMode is
                    // cleared.
                    do {
                        // Render until the export is done
                        saveOperator.render(false);
                    } while (isInExportMode);

                    final LoadSettings loadSettings = stateHandler.getStateModel(LoadSettings.class);
                    // This is read from the handler, which may be newly built, so the path comes
                    // from that handler's SaveSettings.
                    final SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);

                    // Perform callback
                    final Uri inputPath = loadSettings.getSource();
                    final Uri outputPath = Uri.fromFile(new File(saveSettings.generateOutputFilePath()));
                    final StateHandler finalStateHandler = stateHandler;
                    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                        @Override
                        public void run() {
                            onResultSaved.resultSaved(finalStateHandler, inputPath, outputPath);
                            ThreadUtils.saveReleaseGlRender();
                        }
                    });
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public Class<? extends RoxOperation>[] getExportOperatorClasses() {
        // The export operation stack is defined by a resource array, not in code.
        return ResourceUtils.recursiveClassArrayLoad(R.array.imgly_operator_export_stack, RoxOperation.class);
    }

    /**
     * @return true if the own JPEG encoder should always be used
     */
    public boolean isAlwaysUseImgLyEncoder() {
        return alwaysUseImgLyEncoder;
    }

    /**
     * The specified {@link SavePolicy} save policy is applied to this instance.
     * If in case of an protected source and a generated save policy is set, we swapping it to
     * {@link SavePolicy#KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT} and
     * {@link SavePolicy#KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY}
     *
     * @return the SavePolicy save policy depending on the source protection state
     */
    public SavePolicy getSavePolicy() {
        // Mutates the stored policy. For a delete-protected source, the two returning policies are
        // switched to their KEEP_SOURCE equivalents permanently; other policies stay unchanged.
        LoadSettings loadSettings = getStateModel(LoadSettings.class);

        if (loadSettings.isDeleteProtectedSource()) {
            switch (savePolicy) {
                case RETURN_ALWAYS_ONLY_OUTPUT:
                    savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;
                    break;
                case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                    savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY;
                    break;
            }
        }

        return savePolicy;
    }

    /**
     * Export all the rendered and processed files to the specified directory.
     *
     * @param dir the absolute path of the directory to use for export.
     */
    public SaveSettings setExportDir(String dir) {
        // Clearing the file path makes the next generateOutputFilePath build a fresh name in this
        // folder; the prefix is kept.
        this.outputFilePath = null;
        this.outputFolderPath = dir;
        this.dispatchEvent(Event.OUTPUT_PATH);
        return this;
    }

    /**
     * Export all the rendered and processed files to the specified directory.
     *
     * @param dir       the public directory to use for export.
     * @param directory the name of the folder inside of the public directory.
     */
    public SaveSettings setExportDir(Directory.EnvironmentDir dir, String directory) {
        File mMediaFolder = new File(Environment.getExternalStoragePublicDirectory(
                dir.dir), directory);

        this.outputFilePath = null;
        this.outputFolderPath = mMediaFolder.getAbsolutePath();
        this.dispatchEvent(Event.OUTPUT_PATH);
        return this;
    }

    /**
     * Export all the rendered and processed files to the specified directory.
     *
     * @param dir       the public directory to use for export.
     * @param directory the name of the folder inside of the public directory.
     */
    public SaveSettings setExportDir(Directory.EnvironmentDirApi19 dir, String directory) {
        return setExportDir((Directory.EnvironmentDir) dir, directory);
    }

    /**
     * The filename prefix that is added to the filename of the processed images.
     *
     * @param prefix the filename prefix
     */
    public SaveSettings setExportPrefix(String prefix) {
        // The folder is kept; only the generated name changes.
        this.filePrefix = prefix;
        this.outputFilePath = null;
        this.dispatchEvent(Event.OUTPUT_PATH);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNonDefaults() {
        return false;
    }

    /**
     * Depending on the SaveSettings option and it state thr export progress needs to be handled.
     * This option set the state of the export running to true
     */
    public void notifyExportStartedInBackground() {
        // Unlike saveResult, this only sets the flag and fires events. EXPORT_START is dispatched
        // before EXPORT_START_IN_BACKGROUND.
        isInExportMode = true;
        this.dispatchEvent(Event.EXPORT_START);
        this.dispatchEvent(Event.EXPORT_START_IN_BACKGROUND);
    }

    /**
     * @return true if is in export mode
     */
    public boolean isInExportMode() {
        return this.isInExportMode;
    }

    /**
     * Checks if the state has any operations.
     *
     * @param excludeTrim if the trim settings should not be tested
     * @return if the state has any operations.
     */
    public boolean hasOperations(boolean excludeTrim) {
        boolean doNeedRender = false;
        // Most models are checked by class name string, so renaming those classes silently makes
        // them count as unchanged.
        doNeedRender |= this.hasModelNonDefaultValue("ly.img.android.pesdk.backend.model.state.TransformSettings");
        doNeedRender |= this.hasModelNonDefaultValue("ly.img.android.pesdk.backend.model.state.FilterSettings");
        doNeedRender |= this.hasModelNonDefaultValue("ly.img.android.pesdk.backend.model.state.FocusSettings");
        doNeedRender |= this.hasModelNonDefaultValue("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings");
        // excludeTrim leaves trimming out of the decision.
        if (!excludeTrim) {
            doNeedRender |= this.hasModelNonDefaultValue("ly.img.android.pesdk.backend.model.state.TrimSettings");
        }
        doNeedRender |= this.hasModelNonDefaultValue(LayerListSettings.class);
        return doNeedRender;
    }

    /**
     * Checks is export is necessary based off the current {@link SavePolicy}.
     *
     * @return true if save policy defines a necessity or there are modification on the rendered image.
     */
    public boolean isExportNecessary() {
        // Reads the raw field, not getSavePolicy. The protected-source mapping keeps the same
        // necessity anyway: ALWAYS stays true and IF_NECESSARY depends on operations.
        switch (savePolicy) {
            case RETURN_ALWAYS_ONLY_OUTPUT:
            case KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT:
                return true;
            case RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST:
                return false;
            case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
            case KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY:
                return hasOperations(false);
        }

        // Reached only by a SavePolicy constant not handled above. A null policy throws earlier,
        // at the switch.
        throw new RuntimeException("Unsupported save policy");
    }

    /**
     * This interface can be implemented by a class which wants to be notified
     * after the result of the export was saved.
     */
    public interface OnResultSaved {
        /**
         * Is called if the result of export has finished.
         *
         * @param stateHandler the state handler of the export.
         * @param inputPath    the source of the export.
         * @param outputPath   the saved output file.
         */
        void resultSaved(StateHandler stateHandler, Uri inputPath, final Uri outputPath);
    }

    /**
     * This interface can be implemented by a class which wants to be notified
     * after the result of the export was saved.
     *
     * @deprecated Please use {@link ly.img.android.pesdk.backend.model.state.SaveSettings.OnResultSaved} instead!
     */
    @Deprecated
    public interface OnImageSaved {
        /**
         * Is called if the result of export has finished.
         *
         * @param stateHandler the state handler of the export.
         * @param inputPath    the source of the export.
         * @param outputPath   the saved output file.
         */
        void imageSaved(StateHandler stateHandler, Uri inputPath, final Uri outputPath);
    }

    /**
     * Defines how the export behaves in {@link SaveSettings#saveResult(OnResultSaved)}.
     */
    public enum SavePolicy {

        /**
         * If set, an output file render process will always be started.
         */
        RETURN_ALWAYS_ONLY_OUTPUT,

        /**
         * If any change was made, an output file will be created and returned - otherwise the source is returned.
         */
        RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY,

        /**
         * If set, an output file render process will always be started,
         * and the source will not be deleted in any process of saving.
         */
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,

        /**
         * If any change was made, an output file will be created and returned - otherwise the source is returned.
         * The source will not be deleted.
         */
        KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY,

        /**
         * If set, nothing is rendered at all.
         */
        RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST;
    }

    /**
     * The prefix differs from ProgressState's "ProgressState.", so both EXPORT_START names stay
     * distinct events.
     */
    public static final class Event {
        private static final String CLASS = "EditorSaveSettings.";

        public static final String JPEG_QUALITY = CLASS + "JPEG_QUALITY";
        public static final String CHANGE_SIZE = CLASS + "CHANGE_SIZE";
        public static final String OUTPUT_PATH = CLASS + "OUTPUT_PATH";
        public static final String EXPORT_START_IN_BACKGROUND = CLASS + "EXPORT_START_IN_BACKGROUND";
        public static final String EXPORT_START = CLASS + "EXPORT_START";
        public static final String EXPORT_DONE = CLASS + "EXPORT_DONE";
    }

    /**
     * The FORMAT end point is used to declare which export format has to be created after
     * export has finished.
     * @see #setExportFormat(int)
     * @see #getExportFormat()
     * @see #determinedExportFormat()
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FORMAT {
        /**
         * This value sets the format automatically based on the source,
         * see {@link SaveSettings#determinedExportFormat()}.
         */
        int AUTO = 0;

        /**
         * The video export format.
         */
        int VIDEO = 3;

        /**
         * The JPEG value defines a non transparent export file format that can store less data
         * but produces smaller files then a {@link #PNG}.
         */
        int JPEG = 1;

        /**
         * The PNG value defines a transparent export file format that can store more data
         * but produces larger files then a {@link #JPEG}.
         */
        int PNG = 2;
    }
}
