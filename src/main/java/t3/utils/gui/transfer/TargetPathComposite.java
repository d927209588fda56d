package t3.utils.gui.transfer;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.SettingsBag;
import t3.utils.gui.PathChooser;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

final class TargetPathComposite extends Composite {

    /**
     * Settings key under which every change to the target path is stored and from which it is
     * restored.
     */
    private static final String TARGET_PATH_KEY = "txtTargetPath";

    /***********************************************************
     * Constructor.
     * @param _parent The parent container
     * @param _onChange Action to perform when value changes
     * @param _provider Supplier passed to the path field
     * @param _settings Settings repository
     */
    public TargetPathComposite(
            final Composite _parent,
            @SuppressWarnings("rawtypes") final Consumer _onChange,
            @SuppressWarnings("rawtypes") final Supplier _provider,
            final SettingsBag _settings) {
        super(_parent, SWT.NONE);

        setLayout(GridLayoutBuilder.defaults().create());
        // Fills and grabs horizontal space only, so the row does not stretch vertically.
        setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        // Each new value is passed to _onChange first and only then written to the settings.
        pathField = new PathChooser(this, _target -> {
            _onChange.accept(_target);
            _settings.put(TARGET_PATH_KEY, _target);
        }, _provider, () -> null);
        // Restores the last value saved under the same key by the change handler above.
        pathField.setPath((String) _settings.get(TARGET_PATH_KEY));
    }

    /***********************************************************
     * Retrieve current target path.
     * @return String value
     */
    public String getPath() {
        return pathField.getPath();
    }

    /***********************************************************
     * Update target path value
     * @param _path String value
     */
    public void setPath(final String _path) {
        pathField.setPath(_path);
    }

    /***********************************************************
     * Reset path value.
     */
    public void reset() {
        pathField.reset();
    }

    private final PathChooser pathField;
}
