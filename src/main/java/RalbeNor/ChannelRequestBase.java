package RalbeNor;

/**
 * Base of the SSH channel request tables (RFC 4254).
 */
abstract class ChannelRequestBase
{
}
