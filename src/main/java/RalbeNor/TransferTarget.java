package RalbeNor;

/**
 * Where a transfer delivers its data (FileTransferState.setOutput).
 */
interface TransferTarget
{
}
