/**
 * Linked record of a block's head, tail and handler labels, its descriptor and type index.
 */
final class CodeBlock {

  Label headLabel;
  Label tailLabel;
  Label handlerLabel;
  String descriptor;
  int typeIndex;
  CodeBlock nextBlock;
}
