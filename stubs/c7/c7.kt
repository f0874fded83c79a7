// Stand-in for the work library's worker-result future: the same settable future as b5.k_2.
package c7

typealias d_2<T> = b5.k_2<T>
