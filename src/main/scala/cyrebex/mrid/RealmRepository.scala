/*
 * Asynchronous storage contract for Realm records, which are looked up by key through OptionT.
 */
package cyrebex.mrid

import scala.concurrent.Future

import cats.data.OptionT

trait RealmRepository {

  def add(realm: Realm): Future[Int]

  def find(key: String): OptionT[Future, Realm]

  def updateLabel(key: String, label: String): Future[Int]

  def delete(key: String): Future[Int]
}
