package dk.velberel.bnet.repositories.helpers;

/**
 * State of a repository request.
 */
public enum RepoRequestStatusType {
    SUCCESS,
    ERROR,
    LOADING
}
