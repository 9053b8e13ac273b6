/*
 * A marker interface with no members, plus a default implementation that also has none.
 */
package strategy

interface SuppressionStrategy

class DefaultSuppressionStrategy : SuppressionStrategy
