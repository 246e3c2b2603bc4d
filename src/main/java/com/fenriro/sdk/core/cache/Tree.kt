package com.fenriro.sdk.core.cache

/**
 * [Tree] is a data structure with [Node]s and various methods for working with them.
 *
 * Note: this tree is not binary! It allows nodes to have any number of child nodes.
 */
internal class Tree<T>(val root: Node<T>) {

    /**
     * Equality and hash use only data, so nodes with equal data are equal whatever their parent or
     * children.
     */
    class Node<T>(private val data: T) {

        private var parent: Node<T>? = null
        var children: List<Node<T>> = emptyList()
            private set

        fun addChild(child: Node<T>) {
            child.parent = this
            // The list is replaced rather than mutated, so a children list read earlier never
            // changes.
            children = children + child
        }

        fun getData(): T {
            return data
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Node<*>) return false

            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            return data.hashCode()
        }

        override fun toString(): String {
            return "Node(data=$data)"
        }
    }

    /**
     * Find this data in [root] tree and its children.
     *
     * @return [Node] or null if [data] was not found
     */
    fun find(data: T): Node<T>? {
        return findNode(root, data)
    }

    /**
     * Depth-first and pre-order: returns the first match and stops scanning siblings once found.
     * Recursion depth equals tree depth.
     */
    private fun findNode(node: Node<T>, data: T): Node<T>? {
        return if (node.getData() == data) {
            node
        } else if (node.children.isNotEmpty()) {
            var target: Node<T>? = null
            var i = 0
            while (target == null && i < node.children.size) {
                target = findNode(node.children[i], data)
                i++
            }
            target
        } else {
            null
        }
    }
}
