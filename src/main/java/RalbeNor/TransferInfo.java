package RalbeNor;

/**
 * Per-transfer information kept with a FileTransferState.
 */
class TransferInfo
{
}
