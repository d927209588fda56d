package t3.eldanex.gui.savedquery;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.AppDataDirectory;
import t3.eldanex.gui.query.QueryType;
import t3.resources.ResourceNode;

/**
 * The saved queries of the program, kept in the "queries" folder of its data folder.
 */
public final class SavedQueries {

    /** The kinds of queries that can be saved. */
    public static final Registry REGISTRY = new Registry();

    /**
     * Made on first use with the default folder.
     */
    private static QueryRepository repository;

    private SavedQueries() {
    }

    /**
     * Synchronized so callers on different threads get the same repository.
     */
    public static synchronized QueryRepository getRepository() {
        if (repository == null) {
            repository = new QueryRepository(AppDataDirectory.resolve("queries"));
        }
        return repository;
    }

    /** Uses another folder for the saved queries. */
    public static synchronized void setRepository(QueryRepository other) {
        // Null makes the next getRepository create the default one again.
        repository = other;
    }

    /** Saves the query; false (logged) when it could not be written. */
    public static boolean saveQuery(SavedQuery query, boolean silent) {
        try {
            // Goes through getRepository, so a repository set later is used.
            query.getRepository().save(query);
            return true;
        } catch (IOException e) {
            Logger.error(e, "Query {} could not be saved", query.getName());
            return false;
        }
    }

    /** Deletes the resources; false when one of them could not be deleted. */
    public static boolean deleteResources(List<ResourceNode> resources) {
        boolean all = true;
        // Keeps going after a failure so the other resources are still deleted.
        for (ResourceNode node : resources) {
            try {
                getRepository().delete(node);
            } catch (IOException e) {
                Logger.error(e, "{} could not be deleted", node);
                all = false;
            }
        }
        return all;
    }

    /** The kinds of saved queries. */
    public static final class Registry {
        private Registry() {
        }

        public List<QueryType> getQueryTypes() {
            // In declaration order, folder kinds left out.
            return Arrays.stream(QueryType.values()).filter(type -> !type.isFolder()).collect(Collectors.toList());
        }
    }
}
