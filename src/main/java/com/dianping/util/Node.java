/*
 * A doubly linked node with public value and neighbour links, used by CircularLinkedList.
 */
package com.dianping.util;

public class Node<T>
{
    public T value;
    public Node<T> next;
    public Node<T> prev;
    public long index;

    static {
        com.meituan.android.paladin.b.a("5fb27ea9cede05b452b6ee234cb871a7");
    }

    public Node(T t, Node<T> n, Node<T> p)
    {
        value = t;
        next = n;
        prev = p;
    }

    public void unlink()
    {
        // Joins the neighbours around this node but leaves its own links unchanged; the node must
        // be linked when called.
        prev.next = next;
        next.prev = prev;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
