// Typesets the page's TeX and MathML once MathJax (loaded from the app's assets) is present.
if (window.MathJax && window.MathJax.Hub) {
    window.MathJax.Hub.Queue(["Typeset", window.MathJax.Hub]);
}
