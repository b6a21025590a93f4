/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/** The elements from (inclusive) to to (exclusive) of a list. */
public class SerializableSubList extends AbstractList implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List fList;
    private final int fFrom;
    private final int fTo;

    public SerializableSubList(List list, int from, int to) {
        fList = list;
        fFrom = from;
        fTo = to;
    }

    public Object get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        return fList.get(fFrom + index);
    }

    public int size() {
        return fTo - fFrom;
    }
}
