package pjc.exif;

public interface ExifVisitor
{
    /**
     * General-purpose notification method to say we are starting a node.
     *
     * @param node The node that we're beginning to process visitation for.
     * @param level The indentation level of the node.
     */
    void start(ExifNode node, int level);

    /**
     * General-purpose notification method to say we are finishing a node.
     *
     * @param node The node that we're completing processing for.
     * @param level The indentation level of the node.
     */
    void end(ExifNode node, int level);
}
