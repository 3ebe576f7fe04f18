/*
 * Holds three encoded endpoint strings as public mutable static fields; callers such as
 * fetchTracks pass a field through AppUtils.decode before building a request from it.
 */
package unnamed;

public class ApiUrls {
    public static String searchUrl = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL1NlYXJjaE1wM1JEL3NlYXJjaA==";
    public static String searchApiUrl = "aHR0cHM6Ly9hcGkuamFtZW5kby5jb20vdjMuMC90cmFWa8Sja3M/Zm9ybWF0PWpzb24mb3JkZXI9cmVsZXZhbmNlJmxpbWl0PTIwJmF1ZGlvZm9ybWF0PW1wMzImaW1hZ2VzaXplPTIwMCZzZWFyY2g9JXMmY2xpZW50X2lkPSVz";
    public static String episodesUrl = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL0VhcldvbGZQb2RjYXN0L2dldEVwaXNvZGVzQnlQb2RjYXN0SWQ=";

}
