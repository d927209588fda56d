/*
 * Lists the in-app tutorials; each has a label that doubles as its tab text, and the enum builds,
 * opens, finds and closes their tabs. getInAppTutorial checks the user's profile opt-out and a
 * feature flag. It then calls createInAppTutorialTab, which reuses or adds a tab in the given
 * folder and fills it with a TutorialWebTab built by the constant's private factory. findTab,
 * dispose and getTutorialTabControl all identify a tutorial only by matching tab text against the
 * label. The label set in createInAppTutorialTab therefore ties these together. The
 * don't-show-again flags live in ProfileSettings, with one getter and one setter per constant.
 */
package t3.utils.tutorial;

import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.AppWindow;
import app.utils.FeatureFlag;
import t3.utils.settings.ProfileSettings;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabFolderEx;

public enum TutorialType {
    AGGREGATION("Aggregation tutorial"),
    DATA_MASKING("Data Masking tutorial"),
    MIGRATION_TO_SQL("Migration to SQL tutorial"),
    MIGRATION_FROM_SQL("Migration from SQL tutorial"),
    RESCHEMA("Reschema tutorial");

    /**
     * Must be unique across constants: the same string is shown as the tab text and is the only
     * key that maps a tab back to its constant.
     */
    final String type;

    TutorialType(final String type) {
        this.type = type;
    }

    /**
     * Maps a tab back to its tutorial by comparing the tab text with each label; for example, a
     * tab titled Reschema tutorial gets a freshly built Reschema page. Any other text returns
     * null. The new page is created in the tab item's folder, but it is not attached to the item
     * here.
     */
    public static TutorialWebTab getTutorialTabControl(final ManagedTabItem managedTabItem) {
        final String title = managedTabItem.getText();

        if (AGGREGATION.type.equals(title)) {
            return AGGREGATION.createAggregationTutorialTab(managedTabItem);
        } else if (DATA_MASKING.type.equals(title)) {
            return DATA_MASKING.createDataMaskingTutorialTab(managedTabItem);
        } else if(MIGRATION_TO_SQL.type.equals(title)) {
            return MIGRATION_TO_SQL.createMigrationToSqlTutorialTab(managedTabItem);
        } else if(MIGRATION_FROM_SQL.type.equals(title)) {
            return MIGRATION_FROM_SQL.createMigrationFromSqlTutorialTab(managedTabItem);
        } else if(RESCHEMA.type.equals(title)) {
            return RESCHEMA.createReschemaTutorialTab(managedTabItem);
        } else return null;
    }

    /**
     * Opens the tutorial automatically only when the user has not opted out and the accessibility
     * automation flag is off.
     */
    public void getInAppTutorial(final TabFolderEx folder) {
        final boolean dontShowAgain;
        switch (this) {
            // Each constant reads its own ProfileSettings flag, which is the value
            // saveTutorialDontShowAgain writes for it; the default branch is reached only if a
            // constant has no case.
            case AGGREGATION -> dontShowAgain = ProfileSettings.getInstance().isAggregationTutorialDontShowAgain();
            case DATA_MASKING -> dontShowAgain = ProfileSettings.getInstance().isDataMaskingTutorialDontShowAgain();
            case MIGRATION_TO_SQL -> dontShowAgain = ProfileSettings.getInstance().isMigrationToSqlTutorialDontShowAgain();
            case MIGRATION_FROM_SQL -> dontShowAgain = ProfileSettings.getInstance().isMigrationFromSqlTutorialDontShowAgain();
            case RESCHEMA -> dontShowAgain = ProfileSettings.getInstance().isReschemaTutorialDontShowAgain();
            default -> throw new IncompatibleClassChangeError();
        }
        if(FeatureFlag.AUTOMATION_ACCESSIBILITY.isEnabled() || dontShowAgain) return;

        createInAppTutorialTab(folder);
    }

    /**
     * Opens the tutorial even if the user opted out. An existing tab is reused, and content is
     * built only when the tab has none or its content was disposed, so a second call does not
     * rebuild a live page.
     */
    public void createInAppTutorialTab(final TabFolderEx folder) {
        final ManagedTabItem tabItem = getTabItem(folder);

        final Control content = tabItem.getContent();

        if(WidgetUtils.isNullOrDisposed(content)) {
            final TutorialWebTab tutorialWebTab;
            switch (this) {
                case AGGREGATION -> tutorialWebTab = createAggregationTutorialTab(tabItem);
                case DATA_MASKING -> tutorialWebTab = createDataMaskingTutorialTab(tabItem);
                case MIGRATION_TO_SQL -> tutorialWebTab = createMigrationToSqlTutorialTab(tabItem);
                case MIGRATION_FROM_SQL -> tutorialWebTab = createMigrationFromSqlTutorialTab(tabItem);
                case RESCHEMA -> tutorialWebTab = createReschemaTutorialTab(tabItem);

                default -> throw new IncompatibleClassChangeError();
            }
            // The text must be set to the label, because findTab, dispose and
            // getTutorialTabControl match on it. markReady comes last, after the content is
            // attached and titled.
            tabItem.setControl(tutorialWebTab);

            tabItem.setText(type);

            tutorialWebTab.markReady();
        }
        // Selecting the tab and activating its folder's tab manager are queued to the UI thread,
        // and they run whether or not the content was rebuilt.
        WidgetUtils.runOnUiThread(() -> {
            tabItem.select();
            AppWindow.getInstance().activateTabManager(tabItem.getFolder().getManager());
        });
    }

    /**
     * Adds a new tab with a close button to the folder's manager only when AppWindow finds no tab
     * matching this tutorial.
     */
    private ManagedTabItem getTabItem(final TabFolderEx folder) {
        ManagedTabItem tabItem = findTab();
        if(tabItem == null) {
            tabItem = folder.getManager().addItemWithoutIndex(folder, false);
            tabItem.setShowClose(true);
        }
        return tabItem;
    }

    /**
     * Expects the tab to be found. It is reached from TutorialWebTab.close, so the tab being
     * closed is the one located here.
     */
    public void dispose() {
        final ManagedTabItem tab = findTab();
        tab.dispose();
    }

    public ManagedTabItem findTab() {
        // A tab matches only if its content is a TutorialWebTab and its text equals this label, so
        // a tab whose control is missing or of another kind is not found.
        return AppWindow.getInstance().findTabItem(tab -> tab.getContent() instanceof TutorialWebTab && type.equals(tab.getText()));
    }

    /**
     * Called from the tab's dispose listener. There is no default branch, so a constant without a
     * case saves nothing.
     */
    public void saveTutorialDontShowAgain(final boolean dontShowAgain) {
        switch (this) {
            case AGGREGATION -> ProfileSettings.getInstance().setAggregationTutorialDontShowAgain(dontShowAgain);
            case DATA_MASKING -> ProfileSettings.getInstance().setDataMaskingTutorialDontShowAgain(dontShowAgain);
            case MIGRATION_TO_SQL -> ProfileSettings.getInstance().setMigrationToSqlTutorialDontShowAgain(dontShowAgain);
            case MIGRATION_FROM_SQL -> ProfileSettings.getInstance().setMigrationFromSqlTutorialDontShowAgain(dontShowAgain);
            case RESCHEMA -> ProfileSettings.getInstance().setReschemaTutorialDontShowAgain(dontShowAgain);
        }
    }

    private TutorialWebTab createAggregationTutorialTab(final ManagedTabItem tabItem) {
        return TutorialWebTab.newBuilder(tabItem.getFolder(), this, "Aggregation Editor")
                .withSubtitle("Combine data in a processing pipeline to extract insight:")
                .withVideoUrl("").withSteps(
                        TutorialWebTab.newStep("Select a source collection:",
                                "Choose a collection in the Connection Tree and open Aggregate either from the toolbar or by right-clicking for Open Aggregation Editor. DocuLab will open a new Aggregation Editor with an empty pipeline. You can now <a href=\"https://help.example/knowledge-base/articles/build-mongodb-aggregation-queries/?utm_source=aggregation&utm_medium=tutorial&utm_campaign=inapp\">build a MongoDB aggregation query</a>."),
                        TutorialWebTab.newStep("Add a pipeline stage:",
                                "Click on the + to add a stage to the pipeline. Select the stage operator on the drop down menu. The editor will change to a template of an appropriate stage configuration. Complete the configuration as needed. For example, for a $match operator, enter \"{ fieldname: value }\" to match a particular value. Read more about operator configuration in <a href=\"https://help.example/knowledge-base/articles/mongodb-aggregation-operators-stages/?utm_source=aggregation-editor&utm_medium=link&utm_campaign=inapp&utm_content=operator-quick-reference\">Supported MongoDB Aggregation Operators and Stages</a>."),
                        TutorialWebTab.newStep("Compare input and output to the stage:",
                                "Using the two views below the stage editor, you can view the incoming records to the stage in \"Stage Input\" and the result of applying the stage to them in \"Stage Output\". If you change the stage configuration, you will be prompted to refresh these views."),
                        TutorialWebTab.newStep("Continue adding stages:",
                                "Once you are happy with a pipeline stage, repeat the process by clicking on the +. The stage will be added to the end of the pipeline. You can also clone existing stages and rearrange the stages order in the pipeline."),
                        TutorialWebTab.newStep("Use the resulting aggregation:",
                                "When you have aggregated your data as needed, you can generate Query Code, use Visual Explain to check the aggregation\u2019s performance, and save the aggregation to disk for later use. Aggregations, on their own, can write new collections and update data.  They can also be used as a source query for Exporting and, in turn, be scheduled as part of a task.")
                )
                .withOrigin("aggregate")
                .build();
    }

    private TutorialWebTab createDataMaskingTutorialTab(final ManagedTabItem tabItem) {
        return TutorialWebTab.newBuilder(tabItem.getFolder(), this, "Data Masking")
                .withSteps(
                        TutorialWebTab.newStep("Select a source collection:",
                                "Choose a collection in the Connection Tree and open Data Masking either from the toolbar or by right-click. DocuLab will automatically create its corresponding data masking unit in the Overview tab. If no connections are active when Data Masking is triggered, click on \"Select source connection\" in the Overview tab."),
                        TutorialWebTab.newStep("Add more data masking units:",
                                "Each data masking unit corresponds to a collection to be obfuscated. Click on the Overview tab to view any automatically-created units from Step 1. To add more units, click on \"Add unit\" or drag and drop collections from the Connection Tree. Each unit will open in a separate Data Masking Unit tab."),
                        TutorialWebTab.newStep("Apply a data masking method to each field:",
                                "Open a Data Masking unit, right-click on a field, and choose Edit Mask \u2013 or click on the button in the toolbar \u2013 to <a href=\"https://help.example/knowledge-base/articles/mongodb-data-masking-tool/?utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp#apply-data-masking-techniques-to-fields\">apply a data masking technique to that field</a>. Repeat as needed until you have masked the entire collection."),
                        TutorialWebTab.newStep("Choose a target collection or overwrite the source:",
                                "By default, the masked copy will be saved as a new target collection named \"\u00absource_collection_name\u00bb_masked\". You can also select a different target collection or choose to overwrite the source collection."),
                        TutorialWebTab.newStep("Preview masked documents:",
                                "The JSON Preview tab dynamically updates as you make changes. Double-check that your documents look correct and make adjustments as needed."),
                        TutorialWebTab.newStep("Run Data Masking \u2013 or save it as a task for future reuse:",
                                "Click on \"Run all units\" to run all units or on \"Run enabled units\" to run the enabled units in the Overview tab. Alternatively, save the data masking job as a task that you can later run on-demand or schedule.")
                ).withOrigin("dataMasking")
                .withSubtitle("Protect sensitive data by masking collections in just a few steps:").withVideoUrl("")
                .build();

    }

    /**
     * Five steps, origin sqlMigration. The SQL-import tutorial uses the same origin, so the page
     * cannot tell the two apart by origin.
     */
    private TutorialWebTab createMigrationToSqlTutorialTab(final ManagedTabItem tabItem) {
        return TutorialWebTab.newBuilder(tabItem.getFolder(), this, "Migrate from MongoDB to SQL")
                .withSubtitle("Export MongoDB collections to SQL tables or files in just a few steps:").withVideoUrl("")
                .withSteps(
                        TutorialWebTab.newStep("Choose your MongoDB migration source and SQL target destination:",
                                "Select a MongoDB source connection and your SQL target server or folder."),
                        TutorialWebTab.newStep("Add one or more export units:",
                                "Click on \"Add export units\" and choose as many as you need. Each export unit corresponds to a MongoDB collection or view to be exported to SQL."),
                        TutorialWebTab.newStep("Map MongoDB fields to SQL columns:",
                                "Select an export unit and click on \u201cMappings\u201d \u2013 or double-click on any unit \u2013 to <a href=\"https://help.example/knowledge-base/articles/mongodb-to-sql-migration/?utm_source=mongodb-to-sql-migration&utm_medium=tutorial&utm_campaign=inapp#mappings\">configure how documents should be mapped to SQL tables</a> before exporting."),
                        TutorialWebTab.newStep("Preview SQL tables and statements:",
                                "Click on the SQL Table Preview or SQL Statement Preview tabs to double-check that your migration looks correct and make mapping adjustments as needed."),
                        TutorialWebTab.newStep("Run your migration \u2013 or save it as a task for future reuse:",
                                "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule.")
                ).withOrigin("sqlMigration")
                .build();
    }

    /**
     * Five steps, origin sqlMigration. The second description carries <br> and <i> markup, which
     * the page receives as part of the HTML text.
     */
    private TutorialWebTab createMigrationFromSqlTutorialTab(final ManagedTabItem tabItem) {
        return TutorialWebTab.newBuilder(tabItem.getFolder(), this, "Migrate from SQL to MongoDB")
                .withSubtitle("Import SQL tables to MongoDB collections in just a few steps:").withVideoUrl("")
                .withSteps(
                        TutorialWebTab.newStep("Choose your SQL migration source and MongoDB target destination:",
                                "Connect to your source SQL server and your target MongoDB connection."),
                        TutorialWebTab.newStep("Add one or more import units:",
                                "Click on \"Add import units\" and select as many as you need. Each import unit corresponds to a SQL table or a custom SQL query to be imported to a MongoDB collection.<br><i>Warning: The use of destructive statements at this step can lead to data loss</i>."),
                        TutorialWebTab.newStep("Map SQL columns to MongoDB fields:",
                                "Choose an import unit and click on \"Mappings\" \u2013 or double-click on any unit \u2013 to <a href=\"https://help.example/knowledge-base/articles/sql-to-mongodb-migration/?utm_source=sql-to-mongodb-migration&utm_medium=tutorial&utm_campaign=inapp#relationships-between-datasets\">configure how the source SQL columns should be mapped to MongoDB fields</a> before importing."),
                        TutorialWebTab.newStep("Preview MongoDB documents:",
                                "The JSON output preview panel updates as you make changes to mappings, so you can double-check your MongoDB document\u2019s schema is correct before migration."),
                        TutorialWebTab.newStep("Run your migration \u2013 or save it as a task for future reuse:",
                                "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule.")
                ).withOrigin("sqlMigration")
                .build();
    }

    /**
     * Six steps, origin reschema; the title is passed through appendTitle's quoting just like the
     * step text.
     */
    private TutorialWebTab createReschemaTutorialTab(final ManagedTabItem tabItem) {
        // Text is placed into single-quoted JS strings built in TutorialWebTab, so apostrophes are
        // written as the HTML entity &#39;. A literal ' would end the string early.
        return TutorialWebTab.newBuilder(tabItem.getFolder(), this, "Update your collection&#39;s schema")
                .withSubtitle("Move existing collections or views to a new schema in just a few steps:").withVideoUrl("")
                .withSteps(
                        TutorialWebTab.newStep("Add a Reschema unit:",
                                "Each Reschema unit corresponds to a source collection whose schema you&#39;ll modify. Add as many units as you need. The easiest way is to drag and drop collections from the Connection Tree."),
                        TutorialWebTab.newStep("Select a scan method:",
                                "Choose Quick to scan the first 200 documents, Full to scan the entire collection, or Custom for granular control."),
                        TutorialWebTab.newStep("Configure the source collection:",
                                "Need documents from other collections? <a href=\"https://help.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp#merge-collections\">Merge them with your chosen source collection</a> until you have all the raw source data you need."),
                        TutorialWebTab.newStep("Add a target collection:",
                                "The target collection is where you&#39;ll apply the new schema to. Choose an existing collection or create a new one directly from the toolbar."),
                        TutorialWebTab.newStep("Configure the new schema:",
                                "This is where the transformation happens. Select the fields to be included in the new schema. Add or remove fields, move them up or down, embed fields, flatten objects and arrays, change field types, or extract fields to a new collection. <a href=\"https://help.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp\">Repeat as needed.</a> Changes should appear in the Preview tab below as you go."),
                        TutorialWebTab.newStep("Run Reschema:",
                                "Once ready, click on Run in the toolbar. Your target collection should be created or updated with the new schema.")
                ).withOrigin("reschema")
                .build();
    }
}
