/**
 * An edge of the control flow graph, linked through successor.
 */
final class Edge {
  int stack;
  Label limit;
  Edge successor;
}
