/**
 * The block a Label belongs to; owner is its first label.
 */
final class BasicBlock {
  Label owner;
}
