package t3.utils.transfer;

import java.nio.file.Path;

import app.utils.export.ExportFormat;
import t3.utils.transfer.model.TransferSettings;

/**
 * Wraps a request to an export or import
 */
class TransferRequest {

    /**
     * Stays null when the constructor without a type is used.
     */
    String type;
    ExportFormat format;
    TransferSettings settings;
    /**
     * Null unless a constructor taking a path was used; check hasOutputPath before relying on it.
     */
    Path outputPath;

    /**
     * Creates a request based on a specified type of transfer.
     * 
     * @param transfer    String that represents the transfer type
     * @param format      specifies the format of the input/output data
     * @param settings    specifies the settings of the transfer
     * @param outputPath  the destination path
     */
    public TransferRequest(String transfer, ExportFormat format, TransferSettings settings, Path outputPath) {
        this.type = transfer;
        this.format = format;
        this.settings = settings;
        this.outputPath = outputPath;
    }

    /**
     * Creates a request based on a specified type of transfer, without an output path.
     * 
     * @param transfer  String that represents the transfer type
     * @param format    specifies the format of the input data
     * @param settings  specifies the settings of the transfer
     */
    public TransferRequest(String transfer, ExportFormat format, TransferSettings settings) {
        // outputPath is not set here, so hasOutputPath returns false.
        this.type = transfer;
        this.format = format;
        this.settings = settings;
    }

    /**
     * Creates a request without a type
     * 
     * @param format      specifies the format of the output data
     * @param settings    specifies the settings of the transfer
     * @param outputPath  the destination path
     */
    public TransferRequest(ExportFormat format, TransferSettings settings, Path outputPath) {
        // type is not set here, so getType returns null for such requests.
        this.format = format;
        this.settings = settings;
        this.outputPath = outputPath;
    }

    public boolean hasOutputPath() {
        return outputPath != null;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public ExportFormat getFormat() {
        return format;
    }

    /**
     * Returns the transfer settings
     * 
     * @return the transfer settings
     */
    public TransferSettings getSettings() {
        return settings;
    }

    public String getType() {
        return type;
    }
}
