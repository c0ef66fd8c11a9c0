/*
 * Thin string list over a Vector, where add appends at the end and get casts back.
 */
import java.util.Vector;

public class StringList {

    public Vector items = new Vector();

    public int size() {
        return this.items.size();
    }

    public void add(String item) {
        this.items.insertElementAt(item, this.size());
    }

    public String get(int index) {
        return (String)this.items.elementAt(index);
    }
}
