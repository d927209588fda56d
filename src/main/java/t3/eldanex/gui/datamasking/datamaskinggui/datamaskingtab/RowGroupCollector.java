/*
 * Stream collector that groups (node, string) entries into a list of maps, with one map per
 * distinct node path, so entries that share a path end up together. Each entry is checked against
 * the path of one key from each existing map in list order. It joins the first map that matches,
 * or starts a new one.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import utils.document.DocumentNode;

class RowGroupCollector implements Collector<Entry<DocumentNode, String>, List<Map<DocumentNode, String>>, List<Map<DocumentNode,String>>>
{
    final ShuffleHandler owner;

    RowGroupCollector(ShuffleHandler owner)
    {
        this.owner = owner;
    }

    @Override 
    public Supplier<List<Map<DocumentNode, String>>> supplier()
    {
        return ArrayList::new;
    }

    @Override
    public BiConsumer<List<Map<DocumentNode, String>>, Entry<DocumentNode, String>> accumulator() 
    {
        return (list, entry) -> {
            // found records whether an existing group took the entry, so a new map is added only
            // when none matched.
            boolean found = false;
            // The first entry starts the first group directly, since there is nothing to compare
            // it against.
            if (list.isEmpty())
            {
                Map<DocumentNode, String> map = new HashMap<>();
                map.put(entry.getKey(), entry.getValue());
                list.add(map);
                return;
            }

            // Find the group whose nodes share the entry's path.
            for (Map<DocumentNode, String> map : list)
            {
                Set<DocumentNode> keys = map.keySet();
                // Every map is created holding one entry, so a key is normally present. The
                // comparison below needs one, because it reads the first key.
                if (keys.isEmpty())
                {
                    throw new IllegalStateException("No empty maps allowed");
                }

                // Comparing a single key's path is enough, because every key in a map was added
                // with that same path. Example: entries with paths a.b, a.c, a.b give two maps,
                // and the first map holds both a.b nodes.
                if (keys.iterator().next().getPath()
                .equals(entry.getKey().getPath()))
                {
                    found = true;
                    map.put(entry.getKey(), entry.getValue());
                    break;
                }
            }

            if ( !found)
            {
                Map<DocumentNode, String> map = new HashMap<>();
                map.put(entry.getKey(), entry.getValue());
                list.add(map);
            }
        };
    }

    @Override
    public BinaryOperator<List<Map<DocumentNode, String>>> combiner()
    {
        // Partial results are joined by plain concatenation without regrouping. Sequential streams
        // do not call the combiner.
        return (listA, listB) -> Stream.concat(listA.stream(), listB.stream()).collect(Collectors.toList());
    }

    @Override
    public Function<List<Map<DocumentNode, String>>, List<Map<DocumentNode, String>>> finisher()
    {
        // This is the identity finisher. IDENTITY_FINISH is not declared, so the stream still
        // calls it.
        return list -> list;
    }

    @Override
    public Set<Characteristics> characteristics()
    {
        // UNORDERED means the collector does not promise to keep encounter order, so the order of
        // groups in the result carries no meaning.
        return EnumSet.of(Characteristics.UNORDERED);
    }
}
