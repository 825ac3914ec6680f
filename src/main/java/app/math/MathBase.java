/*
 * Package-private abstract base with an empty constructor; MathUtils extends it.
 */
package app.math;

abstract class MathBase {
    MathBase() {
    }
}
