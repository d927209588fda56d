/*
 * Walks a ResultCursor and converts each current row into a DocumentRoot through
 * RowDocumentConverter, using the fixed mapping and column names. hasNext asks the cursor, and
 * next converts cursor.currentRow(). Rows signalled as skipped yield null, empty rows yield an
 * empty document, and other export failures are rethrown unchecked. stream() exposes the same
 * iteration and closes the cursor when the stream is closed.
 */
package t3.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.veltavio.dialect.InstantConverter;
import t3.veltavio.dialect.ResultCursor;
import utils.document.DocumentRoot;
import t3.utils.export.exceptions.EmptyRowException;
import t3.utils.export.exceptions.ExportException;
import t3.utils.export.exceptions.SkipRowException;

public class QueryResultIterator implements AutoCloseable, Iterator<DocumentRoot> {

    private final InstantConverter converter;
    private final ResultCursor cursor;
    private final RowMapping mapping;
    private final List<String> columnNames;

    public QueryResultIterator(InstantConverter converter, ResultCursor cursor, RowMapping mapping, List<String> columnNames) {
        this.converter = converter;
        this.cursor = Objects.requireNonNull(cursor);
        this.mapping = Objects.requireNonNull(mapping);
        // Copies the list so that later changes to the caller's list do not alter the columns used
        // for conversion.
        this.columnNames = new ArrayList<>(Objects.requireNonNull(columnNames));
    }

    public long estimatedSize() {
        return -2L;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    public DocumentRoot nextDocument() {
        try {
            // A fresh RowDocumentConverter is built for every row, so no conversion state carries
            // over between rows.
            return new RowDocumentConverter(converter).toDocument(cursor.currentRow(), mapping, columnNames);
        } catch (SkipRowException swallowed) {
            Logger.debug(swallowed);
        } catch (EmptyRowException swallowed) {
            Logger.debug(swallowed);
            return new DocumentRoot();
        } catch (ExportException e) {
            throw new RuntimeException(e);
        }
        // Reached only after a SkipRowException, so consumers of next() or stream() must tolerate
        // null elements.
        return null;
    }

    @Override
    public void close() {
        cursor.close();
    }

    public Stream<DocumentRoot> stream() {
        // A sequential stream of unknown size, backed by this iterator, so it can be consumed only
        // once.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED | Spliterator.IMMUTABLE), false)
                            .onClose(() -> {
                                try {
                                    close();
                                } catch (Exception e) {
                                    Logger.warn(e);
                                }
                            });
    }

    @Override
    public DocumentRoot next() {
        return nextDocument();
    }
}
