/*
 * Caches sprite sheets by resource name in two parallel vectors that stay aligned because both are
 * appended together, so a name's index finds its sheet.
 */
package unnamed;

import java.util.Vector;

public final class ResourceCache {

    private Vector names;
    private Vector entries;

    public ResourceCache() {
        names = new Vector(27);
        entries = new Vector(27);
    }

    public final SpriteSheet getOrLoad(String name) {
        // Requests garbage collection on every lookup, cache hits included.
        System.gc();

        int fetch = names.size();

        for (int i = 0; i < fetch; i++) {
            String n = (String) names.elementAt(i);

            if (n.equals(name)) {
                return (SpriteSheet) entries.elementAt(i);
            }
        }

        SpriteSheet sheet = new SpriteSheet(name);

        entries.addElement(sheet);
        names.addElement(name);

        return sheet;
    }
}
