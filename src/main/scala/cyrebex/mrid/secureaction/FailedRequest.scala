/*
 * Wraps a Play request that failed, keeping its SubjectError and giving the underlying scalauthx
 * request an AnonymousSubject built from None.
 */
package cyrebex.mrid.secureaction

import play.api.mvc.Request
import ejisan.scalauthx.{AnonymousSubject, Subject}
import ejisan.play.scalauthx.ScalauthxRequest
import cyrebex.mrid.error.SubjectError

class FailedRequest[A](request: Request[A], val error: SubjectError)
  extends ScalauthxRequest[A, Subject[Nothing]](request, AnonymousSubject(None))
