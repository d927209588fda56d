package t3.utils.transfer;

/** Validates JSON text held in memory, handed over in one chunk. */
class StringJsonValidator extends JsonValidator {

    private String text;

    StringJsonValidator(String text) {
        this.text = text == null ? "" : text;
        totalBytes = this.text.length();
    }

    @Override
    protected String readChunk() {
        String chunk = text;
        text = null;
        return chunk;
    }

    @Override
    public boolean close() {
        text = null;
        return true;
    }
}
