/*
 * Gives mixing classes short names for the permission values, plus an implicit conversion, and
 * requires them to supply the secure action API.
 */
package cyrebex.mrid.secureaction

import ejisan.scalauthx.Permissions
import ejisan.scalauthx.Permissions.ValueSet
import scala.language.implicitConversions

trait SecureActionSupport {

  /**
   * Lets a single value such as VIEW stand wherever a ValueSet is expected.
   */
  implicit def permissionsValueToValueSet(value: Permissions.Value): ValueSet = ValueSet(value)

  final val VIEW     = Permissions.View
  final val EDIT     = Permissions.Edit
  final val CREATE   = Permissions.Create
  final val DELETE   = Permissions.Delete
  final val UNDELETE = Permissions.Undelete

  def secureActionApi: SecureActionApi

}
