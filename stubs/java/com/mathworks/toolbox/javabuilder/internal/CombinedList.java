/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/** A list followed by one more element. */
public class CombinedList extends AbstractList implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List fList;
    private final Object fLast;

    public CombinedList(List list, Object last) {
        fList = list;
        fLast = last;
    }

    public Object get(int index) {
        return index == fList.size() ? fLast : fList.get(index);
    }

    public int size() {
        return fList.size() + 1;
    }
}
