/*
 * A doubly linked circular list of Node values around a sentinel header, whose next and prev point
 * to itself when the list is empty. add and insertNode splice a node right after the header, so
 * header.next is the newest node and header.prev, returned by getFirst, is the oldest. Iteration
 * walks next from the header, from newest to oldest, and removal unlinks nodes in place.
 */
package com.dianping.util;

import java.util.Iterator;

public class CircularLinkedList<T> implements Iterable<T>
{
    private Node<T> header;

    static {
        com.meituan.android.paladin.b.a("25104610a700bc9cc17ec298334f64cc");
    }

    public CircularLinkedList()
    {
        header = new Node<T>(null, null, null);
        header.next = header.prev = header;
    }

    public Node<T> getFirst()
    {
        Node<T> first = header.prev;
        return first == header ? null : first;
    }

    /**
     * The given node is reused as is; it must not still be linked elsewhere, because its old
     * neighbours are not updated.
     */
    public Node<T> insertNode(Node<T> v)
    {
        v.next = header.next;
        v.prev = header;
        v.prev.next = v;
        v.next.prev = v;

        return v;
    }

    public Node<T> add(T v)
    {
        Node<T> e = new Node<T>(v, header.next, header);
        e.prev.next = e;
        e.next.prev = e;
        return e;
    }

    public void clear()
    {
        // Unlinks from the oldest end until getFirst sees only the header.
        for (Node<T> first = getFirst(); first != null; first = getFirst()) {
            first.unlink();
        }
        header.next = header.prev = header;
    }

    public Iterator<T> iterator()
    {
        return new Iterator<T>() {

            Node<T> current = header;

            public boolean hasNext()
            {
                return current.next != header;
            }

            public T next()
            {
                return (current = current.next).value;
            }

            public void remove()
            {
                // Must follow a call to next, when current is the node just returned.
                current.unlink();
            }
        };
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        char last = 0;
        // Because iteration runs newest first, adding 1 and then 2 prints [2, 1].
        for (T es : this) {
            if (last == 0) {
                buffer.append('[');
                last = '[';
            } else {
                buffer.append(", ");
                last = ',';
            }
            buffer.append(String.valueOf(es));
        }

        // 空列表也要输出开括号
        if (last == 0) {
            buffer.append('[');
        }
        buffer.append(']');
        return buffer.toString();
    }

}
