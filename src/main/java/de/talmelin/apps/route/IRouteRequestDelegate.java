/*
 * Outcome callbacks a route request calls: success when route points were produced, otherwise
 * failure.
 */
package de.talmelin.apps.route;

public interface IRouteRequestDelegate
{
    public void successfullRequest();

    public void failedRequest();
}
