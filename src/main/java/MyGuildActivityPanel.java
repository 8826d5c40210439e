/**
 * Placeholder panel for the Operation Planner tab, whose content the source does not hold; it
 * shares the key listener handling of the Astro Builder placeholder.
 */
public class MyGuildActivityPanel extends MyAstroBuilder {
}
