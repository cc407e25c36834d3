// Question page script of the quiz player. It reads the question from #question_text
// (data-id, data-type, data-number), wires the answer inputs under #option_text and saves
// each answer through the TestJsInterface bridge as a JSON array:
//   objective ["id"], multichoice ["id", ...], numerical ["value"], subjective ["text"],
//   match [optionId + "chosen,values" (or + "null") for every option in order].
// In review (a #solution_text block is present) or on a disabled question nothing is saved.
(function () {
    function byId(id) { return document.getElementById(id); }

    function info() {
        var q = byId('question_text');
        return { id: q.getAttribute('data-id'), type: q.getAttribute('data-type'), number: q.getAttribute('data-number') };
    }

    function readOnly() {
        var options = byId('option_text');
        return byId('solution_text') !== null || (options !== null && options.className.indexOf('disable') >= 0);
    }

    function optionDivs() {
        return Array.prototype.slice.call(document.querySelectorAll('#option_text .option'));
    }

    function saveAnswer(answers) {
        var q = info();
        TestJsInterface.updateUserSelectedOptions(q.number, q.id, q.type, JSON.stringify(answers));
    }

    function saveButton() {
        return document.querySelector('#option_text .match-ok-button');
    }

    function markPending() {
        var button = saveButton();
        if (button) { button.disabled = false; }
        TestJsInterface.updateUserAnswerFlag('true');
    }

    function textAnswer() {
        var field = document.querySelector('#option_text textarea') || document.querySelector('#option_text input[type=text]');
        var value = field ? field.value.trim() : '';
        return value.length > 0 ? [value] : [];
    }

    function matchAnswer() {
        return optionDivs().map(function (div) {
            var select = div.querySelector('select');
            var chosen = select ? Array.prototype.slice.call(select.options).filter(function (o) { return o.selected; })
                .map(function (o) { return o.value; }) : [];
            return div.getAttribute('data-id') + (chosen.length > 0 ? chosen.join(',') : 'null');
        });
    }

    function wireChoices(type) {
        optionDivs().forEach(function (div) {
            var input = div.querySelector('input');
            if (input && type === 'multichoice' && input.className.indexOf('checked') >= 0) { input.checked = true; }
            div.addEventListener('click', function (event) {
                if (readOnly() || !input) { return; }
                if (type === 'objective') {
                    optionDivs().forEach(function (other) {
                        var otherInput = other.querySelector('input');
                        if (otherInput) { otherInput.checked = other === div; }
                    });
                } else if (event.target !== input) {
                    input.checked = !input.checked;
                }
                var selected = optionDivs().filter(function (d) { var i = d.querySelector('input'); return i && i.checked; })
                    .map(function (d) { return d.getAttribute('data-id'); });
                saveAnswer(selected);
            });
        });
    }

    function wireTyped(type) {
        var fields = document.querySelectorAll('#option_text textarea, #option_text input[type=text], #option_text select');
        Array.prototype.forEach.call(fields, function (field) {
            field.addEventListener('input', markPending);
            field.addEventListener('change', markPending);
        });
        var button = saveButton();
        if (button) {
            button.addEventListener('click', function () {
                if (readOnly()) { return; }
                saveAnswer(type === 'match' ? matchAnswer() : textAnswer());
                button.disabled = true;
            });
        }
        var upload = document.querySelector('#option_text .upload-button');
        if (upload) {
            upload.addEventListener('click', function () {
                var q = info();
                var typed = textAnswer();
                TestJsInterface.uploadSubjectiveQuizAnswerFile(q.number, q.id, q.type, typed.length > 0 ? JSON.stringify(typed) : '');
            });
        }
        var remove = document.querySelector('#option_text .remove-button');
        if (remove) {
            remove.addEventListener('click', function () {
                TestJsInterface.removeSubjectiveQuizAnswerFile(info().id);
            });
        }
    }

    function wireZoom() {
        Array.prototype.forEach.call(document.querySelectorAll('img'), function (img) {
            img.addEventListener('click', function (event) {
                event.stopPropagation();
                TestJsInterface.openImageZoomer(img.getAttribute('src'));
            });
        });
        Array.prototype.forEach.call(document.querySelectorAll('table'), function (table) {
            table.addEventListener('click', function () {
                TestJsInterface.openTableZoomer(table.outerHTML);
            });
        });
    }

    // Called by the player's Clear button after it has emptied the stored answer.
    window.clearCurrentQuestion = function () {
        Array.prototype.forEach.call(document.querySelectorAll('#option_text input'), function (input) {
            if (input.type === 'radio' || input.type === 'checkbox') { input.checked = false; }
            if (input.type === 'text') { input.value = ''; }
        });
        Array.prototype.forEach.call(document.querySelectorAll('#option_text textarea'), function (area) { area.value = ''; });
        Array.prototype.forEach.call(document.querySelectorAll('#option_text option'), function (option) { option.selected = false; });
        optionDivs().forEach(function (div) { div.className = div.className.replace('bg-green-correct', ''); });
        TestJsInterface.updateUserAnswerFlag('false');
    };

    document.addEventListener('DOMContentLoaded', function () {
        var type = info().type;
        if (type === 'objective' || type === 'multichoice') {
            wireChoices(type);
        } else {
            wireTyped(type);
        }
        wireZoom();
    });
})();
