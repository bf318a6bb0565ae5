/*
 * Wraps a Play request with an authenticated principal, passing the principal's subject on to the
 * underlying scalauthx request.
 */
package cyrebex.mrid.secureaction

import play.api.mvc.Request
import ejisan.scalauthx.{PresentSubject, Principal}
import ejisan.play.scalauthx.ScalauthxRequest
import java.util.UUID

class AuthenticatedRequest[A, P <: Principal[UUID]](request: Request[A], val principal: P)
  extends ScalauthxRequest[A, PresentSubject[UUID]](request, principal.toSubject)
