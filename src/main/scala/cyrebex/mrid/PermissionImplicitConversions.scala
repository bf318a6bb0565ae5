/*
 * Provides implicit conversions between permission value lists and ValueSet, for code that keeps
 * access entries as lists.
 */
package cyrebex.mrid

import ejisan.scalauthx.Permissions.{Value, ValueSet}

object PermissionImplicitConversions {

    /**
     * Merges each list into a single union, so duplicate values collapse; an empty sequence gives
     * an empty ValueSet instead of failing in reduce.
     */
    implicit def valueListSeqToValueSet(aces: Seq[List[Value]]): ValueSet =
        aces
            .map(ValueSet(_: _*))
            .reduceOption(_ ++ _)
            .getOrElse(ValueSet())

    implicit def valueListToValueSet(aces: List[Value]): ValueSet =
        ValueSet(aces: _*)

    implicit def valueSetToValueList(vset: ValueSet): List[Value] =
        vset.toList

}
